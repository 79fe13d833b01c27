/*
 * Extends the download launcher with a method that maps one URL string to another.
 */
package com.kwad.sdk.download2;

public interface DownloadUrlResolver extends DownloadLauncher {

  String resolveUrl(String url);

}
