/*
 * Writes debug messages only while KsAdSDK reports debug logging on, and writes reported
 * throwables at error level under the KsAdSDK tag whatever that flag is.
 */
package com.kwad.sdk.log;

import android.util.Log;

import com.kwad.sdk.KsAdSDK;

/**
 * Debug logging, switched on by the debugLog flag of KsAdSDK.init; errors are always logged.
 */
public class ErrorReporter {

  public static boolean isEnabled() {
    return KsAdSDK.isDebugLogEnable();
  }

  public static void log(String tag, String msg) {
    if (isEnabled()) {
      Log.d(tag, msg);
    }
  }

  public static void report(Throwable t) {
    Log.e("KsAdSDK", "error", t);
  }
}
