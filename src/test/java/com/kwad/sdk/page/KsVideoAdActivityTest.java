/*
 * Tests the interaction video page that KsBase.show opens: orientation, muted playback of the
 * cached video, the close countdown, end-of-play behaviour and errors. Time is driven with idleFor
 * on the main looper, so countdown text and playback events follow the milliseconds advanced. The
 * page's callbacks reach the test through the static listener it keeps and are checked as ordered
 * names in events.
 */
package com.kwad.sdk.page;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;
import static testhost.Host.startNext;
import static testhost.Host.waitFor;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.kwad.sdk.KsBase;
import com.kwad.sdk.R;
import com.kwad.sdk.cache.resource.ResourceCache;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.widget.AwardWebviewPage;
import java.util.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class KsVideoAdActivityTest extends KsBase {

  @Test
  public void showInteractionAdPlaysCachedVideoMuted() throws Exception {
    // Passing false asks for landscape.
    KsVideoAdActivity page = show(10001, false);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
    assertSame(listener, KsVideoAdActivity.sAdInteractionListener);
    ShadowMediaPlayer player = shadowOf(players.get(0));
    String video = ResourceCache.getInstance().getCachedFile(server.baseUrl() + "/files/video.mp4").getPath();
    // Playback uses the cached video file, not its URL, and starts muted.
    assertEquals(DataSource.toDataSource(video), player.getDataSource());
    assertEquals(State.STARTED, player.getState());
    assertEquals(0f, player.getLeftVolume(), 0);
    View sound = page.findViewById(R.id.ksad_video_soundswitch);
    sound.performClick();
    assertEquals(1f, player.getLeftVolume(), 0);
    sound.performClick();
    assertEquals(0f, player.getRightVolume(), 0);

    ((IInteractionAd) ads.get(0)).showInteractionAd(page);
    assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("screen_orientation", false));
  }

  @Test
  public void countdownPausesWithPageAndGatesClosing() throws Exception {
    KsVideoAdActivity page = show(10001, true);
    TextView count = page.findViewById(R.id.ksad_video_timecount);
    View close = page.findViewById(R.id.ksad_video_close);
    // The countdown ticks once per full second of unpaused time: 1500 ms gives one tick (5 to 4),
    // the 3000 ms while paused give none, and the 2500 ms after resume give two (to 2), since the
    // 500 ms before the pause are lost.
    assertEquals("5s后可关闭", count.getText().toString());
    idleFor(1500);
    assertEquals("4s后可关闭", count.getText().toString());
    getInstrumentation().callActivityOnPause(page);
    idleFor(3000);
    assertEquals("4s后可关闭", count.getText().toString());
    assertEquals(State.PAUSED, shadowOf(players.get(0)).getState());
    getInstrumentation().callActivityOnResume(page);
    assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
    idleFor(2500);
    assertEquals("2s后可关闭", count.getText().toString());
    // Back is ignored while the close button is hidden; it appears after 2000 ms more, when the
    // count reaches zero.
    page.onBackPressed();
    assertFalse(page.isFinishing());
    assertEquals(View.GONE, close.getVisibility());
    idleFor(2000);
    assertEquals(View.VISIBLE, close.getVisibility());
    page.onBackPressed();
    assertTrue(page.isFinishing());
    // Clicking close and destroying a page that is already finishing still yields a single
    // onPageDismiss.
    close.performClick();
    getInstrumentation().callActivityOnDestroy(page);
    assertEquals(List.of("onVideoPlayStart", "onPageDismiss"), events);
  }

  @Test
  public void playbackEventsEndCardAndError() throws Exception {
    // A 2000 ms clip ends within the 2500 ms idle below.
    videoMs = 2000;
    KsVideoAdActivity page = show(10001, true);
    assertEquals(List.of("onVideoPlayStart"), events);
    ImageView thumb = page.findViewById(R.id.ksad_video_imgThumb);
    // The thumbnail is hidden during playback and shown with an image when the clip ends.
    assertEquals(View.GONE, thumb.getVisibility());
    idleFor(2500);
    assertEquals(List.of("onVideoPlayStart", "onVideoPlayEnd"), events);
    assertEquals(View.VISIBLE, thumb.getVisibility());
    assertNotNull(thumb.getDrawable());
    assertEquals(View.VISIBLE, page.findViewById(R.id.ksad_video_close).getVisibility());
    // Reaching the end opens the landing page on its own and sends the action 399 and 400 reports
    // and a click report.
    assertEquals(server.baseUrl() + "/landing/h5_10001",
        startNext(AwardWebviewPage.class).getIntent().getStringExtra("url"));
    waitFor(() -> hits("action=399") + hits("action=400") + hits("/report/click?pos=10001") == 3);
    page.findViewById(R.id.ksad_video_close).performClick();
    assertTrue(page.isFinishing());

    events.clear();
    page = show(10001, true);
    // A player error ends the page at once and passes what and extra to the listener.
    shadowOf(players.get(players.size() - 1)).invokeErrorListener(1, -1004);
    assertEquals(List.of("onVideoPlayStart", "onVideoPlayError[1, -1004]", "onPageDismiss"), events);
    assertTrue(page.isFinishing());
  }

  @Test
  public void h5EndBarShowsDescriptionAndClickOpensLandingPage() throws Exception {
    KsVideoAdActivity page = show(10001, true);
    TextView bar = page.findViewById(R.id.ksad_playendbar_h5);
    assertEquals(View.VISIBLE, bar.getVisibility());
    // For this ad the H5 end bar is shown with the ad's description text.
    assertEquals("限时活动，点击了解更多", bar.getText().toString());
    bar.performClick();
    assertEquals(1, Collections.frequency(events, "onAdClicked"));
    assertEquals(server.baseUrl() + "/landing/h5_10001",
        startNext(AwardWebviewPage.class).getIntent().getStringExtra("url"));
    // One click sends exactly one click report.
    waitFor(() -> hits("/report/click?pos=10001") == 1);
  }
}
