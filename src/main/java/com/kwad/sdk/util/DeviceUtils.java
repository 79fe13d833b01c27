/*
 * Reads device identifiers for request payloads. Every getter wraps its system call in a
 * catch-all, so a missing service, a SecurityException or any other exception yields an empty
 * string, and orEmpty turns a null answer into one too. Callers therefore never see null and
 * cannot tell an unreadable id from an absent one.
 */
package com.kwad.sdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device ids; each is "" when the device does not give it or the app may not read it.
 */
public class DeviceUtils {

  public static String getMac(Context context) {
    try {
      WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      return orEmpty(wifi.getConnectionInfo().getMacAddress());
    } catch (Exception e) {
      return "";
    }
  }

  public static String getImei(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return orEmpty(tm.getDeviceId());
    } catch (Exception e) {
      return "";
    }
  }

  public static String getAndroidId(Context context) {
    try {
      return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    } catch (Exception e) {
      return "";
    }
  }

  private static String orEmpty(String value) {
    return value == null ? "" : value;
  }
}
