/*
 * Exercises SDK init, ad loading, resource caching and report delivery, using the server, init and
 * recording listener that KsBase sets up before each test. load() sends a real scene request to
 * the server and stores the callback's result, message, ad list and thread. The tests then read
 * parsed models, cache files and the server's request log, where counts of hits prove that
 * requests are sent once and in order.
 */
package com.kwad.sdk;

import static com.kwad.sdk.util.DigestUtil.md5;
import static com.kwad.sdk.util.DigestUtil.sha1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.waitFor;

import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.TextureView;
import com.kwad.sdk.cache.resource.ResourceCache;
import com.kwad.sdk.interaction.AdInteractionData;
import com.kwad.sdk.network.DefaultHttpAdapter;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.AdReporter;
import com.kwad.sdk.protocol.report.MacroReplacer;
import com.kwad.sdk.protocol.request.task.SceneRequest;
import com.kwad.sdk.storage.cache.CacheDirs;
import com.kwad.sdk.util.DeviceUtils;
import com.kwad.sdk.util.NetworkUtil;
import com.kwad.sdk.video.MediaVideoPlayer;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;

public class KsAdSDKTest extends KsBase {

  @Test
  public void initSetsUpSdk() {
    // Init from KsBase stores the app context, the debug flag and the API URL built from the
    // server base.
    assertEquals(app, KsAdSDK.getContext());
    assertTrue(KsAdSDK.isDebugLogEnable());
    assertEquals(server.baseUrl() + "/ksad/api", SdkConfig.getApiUrl());
    JSONObject info = KsAdSDK.getProductInfo().toJson();
    assertEquals("90001", info.optString("appId"));
    assertEquals(app.getPackageName(), info.optString("packageName"));
    assertTrue(KsAdSDK.getProxyForHttp() instanceof DefaultHttpAdapter);
    // Creating a player goes through ShadowMediaPlayer's create listener, which is why players
    // holds exactly one entry afterwards.
    assertTrue(KsAdSDK.getProxyForAdVideo().createPlayer(new TextureView(app)) instanceof MediaVideoPlayer);
    assertEquals(1, players.size());
    String url = server.baseUrl() + "/files/game.apk";
    // A download URL maps to md5(url) + ".apk" in the SDK download directory, and an empty URL
    // maps to null.
    assertEquals(new File(CacheDirs.getDownloadDir(app), md5(url) + ".apk").getPath(),
        KsAdSDK.getProxyForDownload().resolveUrl(url));
    assertNull(KsAdSDK.getProxyForDownload().resolveUrl(""));
  }

  @Test
  public void loadAdPostsSceneRequestAndParsesAnswer() throws Exception {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(31.25);
    location.setLongitude(121.5);
    // A simulated GPS fix gives the request body its geoInfo; 31.25 appears unchanged as latitude.
    shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    JSONObject body = new SceneRequest(new AdScene(10001), null).getJson();
    assertEquals(SdkConfig.SDK_VERSION, body.getString("SDKVersion"));
    assertEquals("3.0", body.getString("protocolVersion"));
    assertEquals("90001", body.getJSONObject("appInfo").getString("appId"));
    assertEquals(AID, body.getJSONObject("deviceInfo").getString("androidId"));
    assertEquals(NetworkUtil.getNetworkType(app), body.getJSONObject("networkInfo").getInt("connectionType"));
    assertEquals(31.25, body.getJSONObject("geoInfo").getDouble("latitude"), 0);
    assertEquals(10001, body.getJSONArray("impInfo").getJSONObject(0).getLong("posId"));

    // The callback runs on the main thread with result 1 and message "success".
    load(10001, false);
    assertTrue(onMain);
    assertEquals(1, result);
    assertEquals("success", msg);
    AdInfo ad = ((AdTemplateSsp) ads.get(0)).getDefaultAdInfo();
    assertEquals(server.baseUrl() + "/landing/h5_10001", ad.adConversionInfo.h5Url);
    assertEquals(server.baseUrl() + "/files/video.mp4", ad.adMaterialInfo.getVideoMaterial().materialUrl);
    assertEquals(4, ad.adTrackInfoList.size());
    assertEquals(1, hits("POST /ksad/api"));

    // An unknown posId gives code 40003 and an empty, non-null list; load waits for ads to become
    // non-null, so a null list would never end the wait.
    load(99999, false);
    assertEquals(40003, result);
    assertEquals("no ad for this posId", msg);
    assertTrue(ads.isEmpty());
  }

  @Test
  public void loadInteractionAdCachesVideo() throws Exception {
    load(10001, true);
    assertTrue(onMain);
    assertEquals(1, result);
    AdInteractionData ad = (AdInteractionData) ads.get(0);
    assertTrue(ad.isAdEnable());
    File video = ResourceCache.getInstance().getCachedFile(server.baseUrl() + "/files/video.mp4");
    assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/adserver/files/video.mp4")),
        Files.readAllBytes(video.toPath()));
    assertTrue(ResourceCache.getInstance().getCachedFile(server.baseUrl() + "/files/cover.png").exists());
    // Loading the same ad again reuses the cached video: the server still sees one video request.
    load(10001, true);
    assertEquals(1, hits("/files/video.mp4"));
    // Once its cached video is deleted, the ad reports itself disabled.
    assertTrue(video.delete());
    assertFalse(ad.isAdEnable());

    load(99999, true);
    assertEquals(40003, result);
    assertTrue(ads.isEmpty());
    // An HTTP error leaves no body to parse; the listener still hears of it.
    KsAdSDK.init(app, "90001", server.baseUrl() + "/missing", true);
    load(10001, true);
    assertTrue(ads.isEmpty());
  }

  @Test
  public void reportsHitReportUrlThenTrackingUrlsOnce() throws Exception {
    load(10002, false);
    AdTemplateSsp template = (AdTemplateSsp) ads.get(0);
    // Show and download-finish are each reported twice and should reach the server only once.
    AdReporter.reportShow(template);
    AdReporter.reportShow(template);
    AdReporter.reportAction(template, 2);
    AdReporter.reportDownloadFinish(template);
    AdReporter.reportDownloadFinish(template);
    AdReporter.reportAction35(template);
    String[] expected = {"/report/show?pos=10002", "/10002/1?", "/report/click?pos=10002", "/10002/2?",
        "/report/conv?pos=10002&action=31", "/10002/31?", "/report/conv?pos=10002&action=35"};
    // 7 expected requests plus the POST of the scene request make 8; the sleep then gives any
    // duplicate time to arrive.
    waitFor(() -> server.hits().size() == 1 + expected.length);
    Thread.sleep(300);
    for (String part : expected) {
      assertEquals(part, 1, hits(part));
    }
    List<String> hits = server.hits();
    String track = hits.stream().filter(h -> h.contains("/10002/1?")).findFirst().get();
    // The tracking URL for show is sent after the show report.
    assertTrue(hits.indexOf(track) > hits.indexOf("GET /report/show?pos=10002"));
    String mac = DeviceUtils.getMac(app);
    // Macros in tracking URLs: raw and md5 MAC, raw, md5 and sha1 Android ID, a 13-digit
    // millisecond timestamp, while __IMEI__ stays unreplaced.
    assertTrue(track, track.matches(".*\\?mac=" + mac + "&mac2=" + md5(mac) + "&imei=__IMEI__&aid=" + AID
        + "&aid2=" + md5(AID) + "&aid3=" + sha1(AID) + "&ts=\\d{13}"));

    // With an empty Android ID its macros stay as they are, while __MAC3__ becomes the md5 of the
    // MAC with its colons removed.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
    assertEquals("__ANDROIDID__ __ANDROIDID2__ " + md5(mac.replace(":", "")),
        MacroReplacer.replaceMacros("__ANDROIDID__ __ANDROIDID2__ __MAC3__"));
  }
}
