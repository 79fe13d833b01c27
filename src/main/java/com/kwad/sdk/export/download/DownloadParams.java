/*
 * Turns an ad's conversion info into download parameters: the APK URL and its md5 as the download
 * ID.
 */
package com.kwad.sdk.export.download;

import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.util.DigestUtil;

public class DownloadParams {

  public String mFileUrl;
  // the md5 of mFileUrl, the key DownloadStateNotifier's events carry
  public String mDownloadid;

  public static DownloadParams transfrom(AdInfo adInfo) {
    DownloadParams params = new DownloadParams();
    params.mFileUrl = adInfo.adConversionInfo.appDownloadUrl;
    // The same URL always gets the same ID, so events for one download can be matched to it.
    params.mDownloadid = DigestUtil.md5(params.mFileUrl);
    return params;
  }
}
