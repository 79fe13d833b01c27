/*
 * Declares one operation that starts a download for a task ID with given parameters.
 */
package com.kwad.sdk.download2;

import android.content.Context;

import com.kwad.sdk.export.download.DownloadParams;

public interface DownloadLauncher {

  void startDownload(Context context, String taskID, DownloadParams downloadParams);

}
