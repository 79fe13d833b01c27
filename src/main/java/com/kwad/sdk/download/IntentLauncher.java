/*
 * Opens a URI-described intent as a VIEW action in a new task, optionally limited to one package,
 * and reports the outcome: 1 when an activity was started, 0 when the URI is empty or nothing
 * handles it, and -1 when parsing or starting threw.
 */
package com.kwad.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.kwad.sdk.log.ErrorReporter;

import java.util.List;

public class IntentLauncher {
  public static int launchIntent(Context context, String uri, String pkgName) {
    try {
      if (!TextUtils.isEmpty(uri)) {
        Intent intent = Intent.parseUri(uri, 0);
        // Clearing the component and selector leaves only the action, data and package to choose
        // the target activity.
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!TextUtils.isEmpty(pkgName)) {
          intent.setPackage(pkgName);
        }

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolved = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved != null && resolved.size() > 0) {
          context.startActivity(intent);
          return 1;
        }
      }
    } catch (Exception e) {
      ErrorReporter.report(e);
      return -1;
    }
    return 0;
  }
}
