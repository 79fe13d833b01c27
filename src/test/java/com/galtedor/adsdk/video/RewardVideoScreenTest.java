/*
 * Drives the reward video activity end to end against a local ad server. Each test builds an
 * AdData whose tracker URLs point at /t/<event> on that server, hands it to the RewardVideoPlayer
 * singleton, launches RewardVideoActivity and then clicks views and advances the main looper.
 * Checks read the listener calls collected in events, view state, started intents and the server's
 * request log. Every clip reports 4000 ms, so the time spent idling decides which quartiles have
 * passed. The same AdData is changed between steps, and later clicks are expected to follow the
 * new values.
 */
package com.galtedor.adsdk.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.*;

import adserver.AdServer;
import android.app.Activity;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.RewardVideoActivity;
import com.galtedor.adsdk.WebViewActivity;
import com.galtedor.adsdk.comm.AdData;
import java.io.File;
import java.lang.reflect.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoScreenTest {
    /**
     * Method names of the RewardVideoListener calls in the order they arrive; the tests compare it
     * to exact lists.
     */
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // Every clip opened by the shadow player reports 4000 ms, so the 5 s idle in watch plays
        // it past its end.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // A plain activity that serves as the context RewardVideoAd is given.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private AdData ad() {
        AdData d = new AdData();
        // One tracker URL per event key, so each event can be checked on its own as "GET
        // /t/<key>".
        for (String k : "start first_quartile midpoint third_quartile complete click close".split(" ")) {
            d.trackers.put(k, List.of(server.baseUrl() + "/t/" + k));
        }
        return d;
    }

    private RewardVideoActivity open(AdData d) throws Exception {
        // A listener proxy whose calls are appended to events by method name.
        var l = record(RewardVideoAd.RewardVideoListener.class, events::add);
        // The singleton player is prepared before the activity is built, and the activity is
        // launched with orientation 1.
        RewardVideoPlayer.getInstance().prepare(new RewardVideoAd(host, "a", "s", 1, l), d, new File("v.mp4"));
        return Robolectric.buildActivity(RewardVideoActivity.class, new Intent().putExtra("orientation", 1)).setup().get();
    }

    private RewardVideoActivity watch(AdData d) throws Exception {
        RewardVideoActivity s = open(d);
        // Playback needs the surface; idling 5 s then runs the 4000 ms clip to its end, which
        // brings up the end card.
        createSurface(s.findViewById(R.id.sdk_surface_view));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return s;
    }

    private void card(AdData d) throws Exception {
        ImageView card = watch(d).findViewById(R.id.sdk_reward_endcard_iv);
        // The end card image loads asynchronously, so the helper polls until the drawable is set.
        waitFor(() -> card.getDrawable() != null);
    }

    private boolean hit(String path) {
        // The server logs each request as "<method> <path>", and this helper matches that whole
        // entry exactly.
        return server.hits().contains("GET " + path);
    }

    private Intent next() throws Exception {
        var app = shadowOf(RuntimeEnvironment.getApplication());
        // Peeks first so the wait does not consume the intent, then takes it.
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    @Test
    public void countdownSkipMuteBackCloseAndTrackers() throws Exception {
        AdData d = ad();
        // With a skip time of 1000 ms the countdown first shows 1 s, and it turns into the skip
        // label once that time has passed.
        d.skip_time = 1000;
        RewardVideoActivity s = open(d);
        TextView countdown = s.findViewById(R.id.sdk_reward_countdown);
        View close = s.findViewById(R.id.sdk_reward_close);
        ImageView mute = s.findViewById(R.id.sdk_reward_mute);
        createSurface(s.findViewById(R.id.sdk_surface_view));
        shadowOf(getMainLooper()).idle();
        assertEquals("1s后可关闭", countdown.getText().toString());
        // Tapping the countdown before the skip time must not bring up the close button.
        countdown.performClick();
        assertEquals(View.GONE, close.getVisibility());
        // The MediaPlayer is read through reflection so its volume can be checked after each tap
        // on mute.
        Field f = RewardVideoPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        var player = (MediaPlayer) f.get(RewardVideoPlayer.getInstance());
        mute.performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(R.drawable.sdk_video_mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(1f, shadowOf(player).getRightVolume(), 0);
        assertEquals(R.drawable.sdk_video_unmute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        // Back is ignored while the ad plays, so the activity keeps running.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(s.isFinishing());
        // 2500 ms into the 4000 ms clip is 62.5 %: start, first quartile (1000 ms) and midpoint
        // (2000 ms) have fired, third quartile (3000 ms) has not.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("跳过", countdown.getText().toString());
        // Skipping counts as completion: onVideoComplete and onReward come before onADClose, and
        // the complete tracker is hit although the clip never ended.
        countdown.performClick();
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(s.isFinishing());
        assertEquals(List.of("onADShow", "onVideoComplete", "onReward", "onADClose"), events);
        // third_quartile is left out because playback stopped at 62.5 %.
        for (String k : "start first_quartile midpoint complete close".split(" ")) {
            waitFor(() -> hit("/t/" + k));
        }
    }

    @Test
    public void endCardIsTheImageElseTheHtmlElseTheCover() throws Exception {
        AdData d = ad();
        d.endcard_url = server.baseUrl() + "/files/endcard.png";
        d.endcard_html = "<b>card</b>";
        d.cover_url = server.baseUrl() + "/files/cover.png";
        card(d);
        // A full play reaches the last quartile and completion.
        waitFor(() -> hit("/t/third_quartile") && hit("/t/complete"));
        assertTrue(hit("/files/endcard.png"));
        d.endcard_url = "";
        // With no image URL, the HTML is loaded into the WebView, the image view is hidden and the
        // cover is never fetched.
        RewardVideoActivity s = watch(d);
        WebView web = s.findViewById(R.id.sdk_reward_endcard_wb);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("<b>card</b>", shadowOf(web).getLastLoadData().data);
        assertEquals(View.GONE, s.findViewById(R.id.sdk_reward_endcard_iv).getVisibility());
        assertFalse(hit("/files/cover.png"));
        d.endcard_html = "";
        // With neither image nor HTML, the cover image is downloaded and shown.
        card(d);
        assertTrue(hit("/files/cover.png"));
    }

    @Test
    public void clickOpensDeepLinkElsePageElseAppElseDownloadsTheApk() throws Exception {
        var pm = shadowOf(host.getPackageManager());
        Intent deep = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open"));
        pm.addResolveInfoForIntent(deep, new ResolveInfo());
        AdData d = ad();
        d.deep_link = "game://open";
        d.ad_url = server.baseUrl() + "/landing";
        View bar = open(d).findViewById(R.id.sdk_reward_bar);
        bar.performClick();
        assertEquals(deep.getData(), next().getData());
        // The same bar is clicked again after the AdData changes, so the click reads the ad's
        // fields when it happens.
        d.deep_link = "none://x";
        bar.performClick();
        Intent page = next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(d.ad_url, page.getStringExtra("click_url"));
        // interact_type 1 with an installed package that has a launcher activity starts that
        // activity.
        d.interact_type = 1;
        d.deep_link = "";
        d.package_name = "com.example.game";
        ComponentName main = new ComponentName(d.package_name, "Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        View card = open(d).findViewById(R.id.sdk_reward_endcard_rl);
        card.performClick();
        assertEquals(main, next().getComponent());
        File dir = host.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Each row holds the ad_url path, the package_name and the expected file name: the fsname
        // query value wins, then package_name, then the last non-empty path segment; "/dl/" gives
        // "dl.apk".
        String[][] cases = {{"/files/game.apk?fsname=com.x_v2", "", "com.x_v2.apk"},
                {"/files/game.apk", "com.y", "com.y.apk"}, {"/dl/game", "", "game.apk"}, {"/dl/", "", "dl.apk"}};
        for (String[] c : cases) {
            d.ad_url = server.baseUrl() + c[0];
            d.package_name = c[1];
            card.performClick();
            Intent install = next();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(Uri.fromFile(new File(dir, c[2])), install.getData());
        }
        // The downloaded file is compared byte for byte with the file the server sends.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/adserver/files/game.apk")),
                Files.readAllBytes(new File(dir, "com.x_v2.apk").toPath()));
        // 7 clicks in total: 2 on the bar, 1 on the card to launch the app and 4 download cases.
        assertEquals(7, Collections.frequency(events, "onADClick"));
        waitFor(() -> hit("/t/click"));
    }
}
