/*
 * Supplies location for requests as a JSON object with latitude and longitude, taken from the
 * first enabled provider that has a last known fix. The shared instance keeps no state, so every
 * call queries LocationManager again.
 */
package com.kwad.sdk.protocol.request.info;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.util.JsonUtil;

import org.json.JSONObject;

/**
 * The last known location, or an empty object when there is none or it may not be read.
 */
public class GeoInfoProvider {

  private static final GeoInfoProvider instance = new GeoInfoProvider();

  public static GeoInfoProvider getInstance() {
    return instance;
  }

  public JSONObject getInfo() {
    JSONObject json = new JSONObject();
    Location location = lastKnownLocation();
    if (location != null) {
      JsonUtil.putDouble(json, "latitude", location.getLatitude());
      JsonUtil.putDouble(json, "longitude", location.getLongitude());
    }
    return json;
  }

  private Location lastKnownLocation() {
    try {
      LocationManager lm = (LocationManager) KsAdSDK.getContext().getSystemService(Context.LOCATION_SERVICE);
      // getProviders(true) lists only enabled providers, in the system's order, and the first
      // non-null fix wins even when another provider's fix is newer.
      for (String provider : lm.getProviders(true)) {
        Location location = lm.getLastKnownLocation(provider);
        if (location != null) {
          return location;
        }
      }
    } catch (SecurityException e) {
      // no location permission
    }
    return null;
  }
}
