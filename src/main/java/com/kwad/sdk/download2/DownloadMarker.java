/*
 * Empty interface with no methods, so implementing it adds no behavior.
 */
package com.kwad.sdk.download2;

public interface DownloadMarker {

}
