/*
 * Reports connectivity: isNetworkConnected looks for any connected network, isWifiConnected checks
 * the Wi-Fi network, and getNetworkTypeCode combines them into a byte code. Wi-Fi gives 100, a
 * cellular connection gives 2, 3 or 4 by radio type, and a null context, no connection or an
 * unlisted type gives 0. getNetworkType returns the same code widened to int.
 */
package com.kwad.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      // Any connected network counts, whatever its type.
      NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
      if (networkInfos != null) {
        int networkInfoLength = networkInfos.length;
        for (int i = 0; i < networkInfoLength; i++) {
          // 判断当前网络是否已经连接
          if (networkInfos[i].isConnected()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static boolean isWifiConnected(Context context) {
    ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = null;
    // Any exception from the lookup leaves networkInfo null, which counts as not connected.
    try {
      networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    } catch (Exception e) {
    }
    if (networkInfo != null) {
      return networkInfo.isConnected();
    } else {
      return false;
    }
  }

  /**
   * 0：未知 100：wifi 2：2g 3：3g 4：4g
   */
  public static byte getNetworkTypeCode(Context context) {
    int netType = 0;
    if (context == null) {
      return (byte) netType;
    }
    boolean isConnect = isNetworkConnected(context);

    // Wi-Fi wins even when cellular is also up, so the radio type is read only when connected
    // without Wi-Fi.
    if (isConnect) {
      if (isWifiConnected(context)) {
        netType = 100;
      } else {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
          // Groups the radio types into 2G, 3G and 4G buckets; any type not listed falls to 0.
          switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
              netType = 2;
              break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
              netType = 3;
              break;
            case TelephonyManager.NETWORK_TYPE_LTE: // 4g
              netType = 4;
              break;
            default:
              netType = 0;
              break;
          }
        }
      }
    }
    // Every code fits in a byte, since the largest, 100, is below 127.
    return (byte) netType;
  }

  public static int getNetworkType(Context context) {
    return getNetworkTypeCode(context);
  }

}
