/*
 * Supplies a location as separate latitude and longitude doubles through two getters.
 */
package com.kwad.sdk.export;

public interface LatLngProvider {

  double getLatitude();

  double getLongitude();

}
