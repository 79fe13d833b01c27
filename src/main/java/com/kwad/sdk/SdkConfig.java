/*
 * Holds the SDK version and the API URL that KsAdSDK.init sets, read through getApiUrl.
 */
package com.kwad.sdk;

public class SdkConfig {
  public static final String SDK_VERSION = "2.6.0";

  static String apiUrl;

  /**
   * The ad API URL given to KsAdSDK.init.
   */
  public static String getApiUrl() {
    return apiUrl;
  }
}
