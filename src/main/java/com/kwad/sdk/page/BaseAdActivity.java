/*
 * Gates a callback on runtime permissions. runWithPermissions checks each permission and either
 * calls back at once or stores the callback and asks the system for only the missing ones.
 * onRequestPermissionsResult then delivers granted or denied. Only one request is tracked at a
 * time, so a second call while one is pending replaces the stored callback.
 */
package com.kwad.sdk.page;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an action once the user has granted the permissions it needs.
 */
public class BaseAdActivity extends Activity {

  /**
   * A fixed request code lets onRequestPermissionsResult ignore results of requests made elsewhere
   * in the activity.
   */
  private static final int PERMISSION_REQUEST_CODE = 0x4b53;
  private PermissionCallback pendingCallback;

  /**
   * Granted permissions call onGranted at once; otherwise the user is asked and the answer arrives
   * in onRequestPermissionsResult.
   */
  public void runWithPermissions(PermissionCallback callback, String... permissions) {
    List<String> missing = new ArrayList<>();
    for (String permission : permissions) {
      if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        missing.add(permission);
      }
    }
    if (missing.isEmpty()) {
      callback.onGranted();
      return;
    }
    pendingCallback = callback;
    requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != PERMISSION_REQUEST_CODE || pendingCallback == null) {
      return;
    }
    PermissionCallback callback = pendingCallback;
    // Cleared before the callback runs, so a callback that starts another request can store its
    // own.
    pendingCallback = null;
    // an empty result means the request was cancelled
    boolean granted = grantResults.length > 0;
    for (int result : grantResults) {
      // Every result must be granted: results of GRANTED and DENIED leave granted false, so
      // onDenied runs.
      granted &= result == PackageManager.PERMISSION_GRANTED;
    }
    if (granted) {
      callback.onGranted();
    } else {
      callback.onDenied();
    }
  }

  public interface PermissionCallback {
    void onGranted();

    void onDenied();
  }
}
