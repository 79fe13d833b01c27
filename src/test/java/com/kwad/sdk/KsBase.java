/*
 * Base for the SDK's Robolectric tests, giving every test a fresh server, an initialised SDK and a
 * fixed Android ID. Subclasses call load to send a real ad request and wait for its callback, and
 * show to load an interaction ad and open its video page. The callback fields and the players list
 * are overwritten per request and per player, so tests read them right after the call that fills
 * them.
 */
package com.kwad.sdk;

import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.record;
import static testhost.Host.startNext;
import static testhost.Host.waitFor;

import adserver.AdServer;
import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.export.i.IInteractionAd.AdInteractionListener;
import com.kwad.sdk.page.KsVideoAdActivity;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.request.AdRequestManagerImpl;
import java.time.Duration;
import java.util.*;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared set-up of the SDK's tests: the stand-in server, init, a recording ad listener. */
@RunWith(RobolectricTestRunner.class)
public abstract class KsBase {
  /**
   * Fixed Android ID that tests compare against request bodies and macro expansions.
   */
  protected static final String AID = "5f3c9a1be2d04417";
  protected final Application app = RuntimeEnvironment.getApplication();
  protected final List<String> events = new ArrayList<>();
  protected final List<MediaPlayer> players = new ArrayList<>();
  protected final AdInteractionListener listener = record(AdInteractionListener.class, events::add);
  protected AdServer server;
  /**
   * The media info provider reads this when a player opens its source, so a subclass sets it
   * before show to change the clip length.
   */
  protected int videoMs = 60_000;
  protected int result;
  protected String msg;
  protected List<?> ads;
  /**
   * Whether the last load callback ran on the main looper.
   */
  protected boolean onMain;

  @Before
  public void setUpSdk() throws Exception {
    server = AdServer.start();
    KsAdSDK.init(app, "90001", server.baseUrl() + "/ksad/api", true);
    // The Android ID is written after init and before any request.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, AID);
    ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(videoMs, 0));
    // Every MediaPlayer the SDK creates is collected so tests can inspect its shadow.
    ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
  }

  @After
  public void closeServer() {
    server.close();
  }

  protected void load(long posId, boolean interaction) throws InterruptedException {
    // Cleared first so the wait ends only on this request's answer and not on the previous one.
    ads = null;
    AdRequestManagerImpl manager = new AdRequestManagerImpl();
    if (interaction) {
      manager.loadInteractionAd(new AdScene(posId), this::loaded);
    } else {
      manager.loadAd(new AdScene(posId), this::loaded);
    }
    waitFor(() -> ads != null);
  }

  private void loaded(int result, String msg, List<?> ads) {
    this.result = result;
    this.msg = msg;
    this.ads = ads;
    // Compares the callback's looper with the main looper.
    onMain = Looper.myLooper() == Looper.getMainLooper();
  }

  protected KsVideoAdActivity show(long posId, boolean portrait) throws InterruptedException {
    load(posId, true);
    IInteractionAd ad = (IInteractionAd) ads.get(0);
    ad.setAdInteractionListener(listener);
    // Shows the ad from a fresh host activity and returns the KsVideoAdActivity that this starts.
    ad.showInteractionAd(Robolectric.buildActivity(Activity.class).setup().get(), portrait);
    return startNext(KsVideoAdActivity.class);
  }

  protected long hits(String part) {
    // Counts log entries containing the fragment, so one query can match a path, a query parameter
    // or the method prefix.
    return server.hits().stream().filter(h -> h.contains(part)).count();
  }

  protected static void idleFor(long millis) {
    // Advances the main looper's clock, running every message due in that span.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }
}
