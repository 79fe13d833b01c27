/*
 * The SDK's static entry point: init stores the application context, product ID and debug flag,
 * hands the API URL to SdkConfig and sets up downloads. Other SDK classes read this shared state
 * through the getters, so init must run before any ad is requested. It also holds the HTTP client,
 * the video player factory and an optional download URL resolver, which stays null until
 * setProxyForDownload is called.
 */
package com.kwad.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kwad.sdk.download.task.DownloadSetup;
import com.kwad.sdk.download2.DownloadUrlResolver;
import com.kwad.sdk.export.api.ApiClient;
import com.kwad.sdk.export.video.VideoPlayerFactory;
import com.kwad.sdk.network.DefaultHttpAdapter;
import com.kwad.sdk.protocol.model.JsonModel;
import com.kwad.sdk.util.JsonUtil;
import com.kwad.sdk.video.MediaVideoPlayer;

import org.json.JSONObject;

/**
 * The SDK's start: init must run once before ads are requested.
 */
public class KsAdSDK {

  private static Context context;
  private static String productId;
  private static boolean debugLog;
  /**
   * Fixed for the process; every caller of getProxyForHttp shares this adapter.
   */
  private static final ApiClient proxyForHttp = new DefaultHttpAdapter();
  /**
   * Each create call builds a new MediaVideoPlayer.
   */
  private static final VideoPlayerFactory proxyForAdVideo = MediaVideoPlayer::new;
  private static DownloadUrlResolver proxyForDownload;

  public static void init(Context context, String productId, String apiUrl, boolean debugLog) {
    // The application context is kept so no activity is held by this static field.
    KsAdSDK.context = context.getApplicationContext();
    KsAdSDK.productId = productId;
    KsAdSDK.debugLog = debugLog;
    // The only place the package-private apiUrl is set.
    SdkConfig.apiUrl = apiUrl;
    DownloadSetup.init(KsAdSDK.context);
  }

  public static Context getContext() {
    return context;
  }

  public static String getProductId() {
    return productId;
  }

  public static boolean isDebugLogEnable() {
    return debugLog;
  }

  /**
   * Returns a model that builds the JSON each time it is asked, reading context then, so init must
   * have run by that call.
   */
  public static JsonModel getProductInfo() {
    return () -> {
      JSONObject json = new JSONObject();
      JsonUtil.putString(json, "appId", productId);
      JsonUtil.putString(json, "name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
      JsonUtil.putString(json, "packageName", context.getPackageName());
      try {
        // The app's versionName from its own package info.
        JsonUtil.putString(json, "version",
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
      } catch (PackageManager.NameNotFoundException e) {
        // the app's own package is always found
      }
      return json;
    };
  }

  public static ApiClient getProxyForHttp() {
    return proxyForHttp;
  }

  public static VideoPlayerFactory getProxyForAdVideo() {
    return proxyForAdVideo;
  }

  public static DownloadUrlResolver getProxyForDownload() {
    return proxyForDownload;
  }

  public static void setProxyForDownload(DownloadUrlResolver resolver) {
    proxyForDownload = resolver;
  }
}
