/*
 * Tests the download end bar and the download plumbing beneath it. A proxy DownloadTracker
 * registered with DownloadStateNotifier logs every download callback into seen, marking calls made
 * off the main thread. Permission requests are answered by hand through answer(), so each test
 * chooses the request code and the grant. The first test runs an ad from click through permission,
 * download and install; the second checks the permission callback, failure and progress reporting,
 * and starting a download with the download proxy set to null.
 */
package com.kwad.sdk.widget;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.kwad.sdk.util.DigestUtil.md5;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.KsBase;
import com.kwad.sdk.R;
import com.kwad.sdk.download.DownloadLauncher;
import com.kwad.sdk.download.task.DownloadSetup;
import com.kwad.sdk.download2.DownloadTracker;
import com.kwad.sdk.export.download.DownloadStateNotifier;
import com.kwad.sdk.page.BaseAdActivity;
import com.kwad.sdk.page.KsVideoAdActivity;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.storage.cache.CacheDirs;
import com.yxcorp.download.DownloadTask;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class AdVideoPlayendbarTest extends KsBase {
  /**
   * Download and permission callbacks recorded as "name[args]", with "bg " in front for calls made
   * off the main thread.
   */
  private final List<String> seen = new ArrayList<>();

  private void track(String id) {
    DownloadStateNotifier.register((DownloadTracker) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {DownloadTracker.class}, (p, m, a) -> {
          // Calls with no arguments are not recorded; getDownloadId is answered with id so the
          // tracker matches this download, and every other call returns null.
          if (a != null) {
            seen.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "bg ") + m.getName() + Arrays.toString(a));
          }
          return m.getName().equals("getDownloadId") ? id : null;
        }));
  }

  private PermissionsRequest answer(BaseAdActivity page, int code, int grant) {
    PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
    assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    // A nonzero code offset sends a mismatched request code.
    page.onRequestPermissionsResult(request.requestCode + code, request.requestedPermissions, new int[] {grant});
    return request;
  }

  @Test
  public void barClickDownloadsWithPermissionThenInstalls() throws Exception {
    // The 1000 ms clip ends within the 1500 ms idle; for this ad the end starts no activity.
    videoMs = 1000;
    KsVideoAdActivity page = show(10002, true);
    idleFor(1500);
    assertEquals("onVideoPlayEnd", events.get(1));
    assertNull(shadowOf(app).getNextStartedActivity());
    String url = server.baseUrl() + "/files/game.apk";
    // The download id is the md5 of the APK URL, the same name the downloaded file gets.
    String id = md5(url);
    track(id);
    AdVideoPlayendbar bar = page.findViewById(R.id.ksad_playendbar);
    assertEquals(View.GONE, page.findViewById(R.id.ksad_playendbar_h5).getVisibility());
    assertEquals("Puzzle Fun  立即下载", bar.getText().toString());

    bar.performClick();
    // When the permission is denied, nothing is fetched within 300 ms.
    answer(page, 0, PERMISSION_DENIED);
    Thread.sleep(300);
    assertEquals(0, hits("/files/game.apk"));
    shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // Once the permission is granted, a click goes straight to the download, which ends with the
    // bar switching to the install label.
    bar.performClick();
    waitFor(() -> bar.getText().toString().equals("Puzzle Fun  立即安装"));
    // Callbacks arrive on the main thread: onStart first, and onProgress at 100 just before
    // onFinish.
    assertEquals("onStart[" + id + "]", seen.get(0));
    assertEquals("onProgress[" + id + ", 100]", seen.get(seen.size() - 2));
    assertEquals("onFinish[" + id + "]", seen.get(seen.size() - 1));
    File apk = new File(CacheDirs.getDownloadDir(app), id + ".apk");
    assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/adserver/files/game.apk")),
        Files.readAllBytes(apk.toPath()));
    // Calling onFinish again must not send the action 31 conversion a second time;
    // hits("action=31") matches only the report, because the tracking path is /10002/31?.
    bar.onFinish(id);
    waitFor(() -> hits("/10002/31?") == 1);
    Thread.sleep(300);
    assertEquals(1, hits("action=31"));

    // With the file present, the third click starts the APK install intent.
    bar.performClick();
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals(Uri.fromFile(apk), install.getData());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals(3, Collections.frequency(events, "onAdClicked"));
  }

  @Test
  public void permissionLauncherAndTaskListenerRules() throws Exception {
    BaseAdActivity activity = Robolectric.buildActivity(BaseAdActivity.class).setup().get();
    activity.runWithPermissions(new BaseAdActivity.PermissionCallback() {
      public void onGranted() {
        seen.add("granted");
      }

      public void onDenied() {
        seen.add("denied");
      }
    }, WRITE_EXTERNAL_STORAGE);
    // A reply with the wrong request code is ignored.
    answer(activity, 1, PERMISSION_GRANTED);
    assertTrue(seen.isEmpty());
    answer(activity, 0, PERMISSION_GRANTED);
    // Once onGranted has run, a later reply does not call the callback again.
    answer(activity, 0, PERMISSION_DENIED);
    assertEquals(List.of("granted"), seen);
    seen.clear();

    load(10002, false);
    AdInfo ad = ((AdTemplateSsp) ads.get(0)).getDefaultAdInfo();
    String url = ad.adConversionInfo.appDownloadUrl = server.baseUrl() + "/files/missing.apk";
    String id = md5(url);
    track(id);
    DownloadLauncher.startDownload(app, ad);
    // A 404 download ends in onFailed with code 0.
    waitFor(() -> seen.contains("onFailed[" + id + ", 0]"));
    DownloadTask.DownloadRequest request = new DownloadTask.DownloadRequest(url);
    request.setDestinationFileName("a.apk");
    DownloadTask task = new DownloadTask(request, app.getCacheDir());
    DownloadSetup.TaskListener listener = new DownloadSetup.TaskListener();
    // 1,500,000,000 of 2,000,000,000 must give 75 even though 100 times the count is outside the
    // int range; an unknown total (-1) gives 0.
    listener.onProgress(task, 1_500_000_000, 2_000_000_000);
    listener.onProgress(task, 512, -1);
    waitFor(() -> seen.size() == 4);
    assertEquals(List.of("onStart[" + id + "]", "onFailed[" + id + ", 0]", "onProgress[" + id + ", 75]",
        "onProgress[" + id + ", 0]"), seen);

    // With the download proxy set to null, a new start sends no second request within 300 ms.
    KsAdSDK.setProxyForDownload(null);
    DownloadLauncher.startDownload(app, ad);
    Thread.sleep(300);
    assertEquals(1, hits("/files/missing.apk"));
  }
}
