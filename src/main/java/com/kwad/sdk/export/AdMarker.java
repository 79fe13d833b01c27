/*
 * Empty interface with no methods, so implementing it adds no behavior.
 */
package com.kwad.sdk.export;

public interface AdMarker {

}
