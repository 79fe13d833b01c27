/*
 * Hands an ad's download to whichever resolver is registered with KsAdSDK, converting the AdInfo
 * into DownloadParams first; when no resolver is registered, the call does nothing.
 */
package com.kwad.sdk.download;

import android.content.Context;
import android.os.Environment;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.download2.DownloadUrlResolver;
import com.kwad.sdk.export.download.DownloadParams;
import com.kwad.sdk.protocol.model.AdInfo;

public class DownloadLauncher {
  public static void startDownload(Context context, AdInfo adInfo) {
    DownloadUrlResolver launcher = KsAdSDK.getProxyForDownload();
    // A null resolver means none has been set, so the download is skipped rather than failing.
    if (launcher != null) {
      DownloadParams params = DownloadParams.transfrom(adInfo);
      launcher.startDownload(context, params.mDownloadid, params);
    }
  }

  private static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadFileSync/.temp";
}
