/*
 * Drives the game-side bridge through an interstitial, a reward video and a banner under
 * Robolectric, printing each step and the server requests it caused. run first points AdClient at
 * the local ad server and inits the bridge with one ad config. For each video ad it preloads,
 * waits for the loaded callback, shows, and hands the started screen to watchToEnd and close. The
 * banner is read back from the game activity's content view. events collects listener callbacks
 * that waitFor polls, and hitsShown lets printHits print only the server hits it has not printed
 * yet.
 */
import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.createSurface;
import static testhost.Host.record;
import static testhost.Host.startNext;
import static testhost.Host.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;
import cn.cymezo.android.ad.LeqiAdBridge;
import cn.cymezo.android.ad.LeqiAdListener;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.RewardVideoActivity;
import com.galtedor.adsdk.WebViewActivity;
import com.galtedor.adsdk.comm.AdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, under Robolectric as the Android host: init the bridge against the ad server
 * stand-in, then preload and show the interstitial and the reward ad, and show the banner.
 * Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Callback names in arrival order; the waitFor checks below match these strings, so event must
     * add exactly the name it is given.
     */
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    /**
     * Index into server.hits() of the first hit not yet printed; printHits moves it to the list's
     * end after each print.
     */
    private int hitsShown;

    @Test
    public void run() throws Exception {
        // Sends Android log output to stdout, so SDK warnings appear between the printed steps.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AdServer.start();
        // Must be set before any ad is fetched, because AdClient.fetchAd builds every request from
        // it, e.g. baseUrl + "/galtedor/ad?app_id=...&ad_id=...".
        AdClient.serverUrl = server.baseUrl() + "/galtedor";
        // The video files are placeholders: tell the host's MediaPlayer they last 12 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12_000, 0));
        // setup() drives the activity through create, start and resume, so it has a content view
        // the banner can later be read from.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every call on this listener reaches event, which is what fills events for the waits
        // below.
        LeqiAdListener listener = record(LeqiAdListener.class, this::event);
        LeqiAdBridge.init(game, "{\"subAdPlatform\":\"Galtedor\",\"adConfigs\":[{\"appID\":\"galtedor_app_1\","
                + "\"interstitialID\":\"interstitial_1\",\"rewardID\":\"reward_1\",\"bannerID\":\"banner_1\"}]}", listener);

        System.out.println("== interstitial");
        LeqiAdBridge.preloadInterstitialAd("interstitial_1", "");
        waitFor(() -> events.contains("onInterstitialAdLoaded"));
        // Printed before and after the show call so the two answers can be compared.
        System.out.println("  canShowInterstitialAd " + LeqiAdBridge.canShowInterstitialAd("interstitial_1"));
        LeqiAdBridge.showInterstitialAd("interstitial_1");
        System.out.println("  canShowInterstitialAd " + LeqiAdBridge.canShowInterstitialAd("interstitial_1"));
        RewardVideoActivity screen = watchToEnd();
        System.out.println("  tap the end card (a download ad)");
        screen.findViewById(R.id.sdk_reward_endcard_rl).performClick();
        // The end card's click may start its activity only after background work, so poll; peek
        // leaves the intent queued for the get on the next line.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        System.out.println("  started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        close(screen);

        System.out.println("== reward video");
        LeqiAdBridge.preloadRewardVideoAd("reward_1", "");
        waitFor(() -> events.contains("onRewardAdLoaded"));
        LeqiAdBridge.showRewardAd("reward_1");
        screen = watchToEnd();
        System.out.println("  tap the bar (a landing-page ad)");
        screen.findViewById(R.id.sdk_reward_endcard_rl).performClick();
        System.out.println("  started " + startNext(WebViewActivity.class).getIntent().getStringExtra("click_url"));
        close(screen);

        System.out.println("== banner");
        LeqiAdBridge.showBannerAd("banner_1", "");
        // Runs whatever showBannerAd queued on the main looper before the content view's children
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = game.findViewById(android.R.id.content);
        // Relies on showBannerAd having added the banner as the content view's last child.
        View banner = ((android.view.ViewGroup) content).getChildAt(((android.view.ViewGroup) content).getChildCount() - 1);
        // The image is fetched off the main thread, so wait until the ImageView has a drawable.
        waitFor(() -> ((ImageView) banner).getDrawable() != null);
        System.out.println("  banner " + banner.getClass().getSimpleName() + " " + banner.getLayoutParams().width + "x"
                + banner.getLayoutParams().height + " on a screen " + content.getWidth() + " wide");
        // BannerAdView ignores clicks until its ad data is set together with the image, which is
        // why the wait above must come first.
        banner.performClick();
        System.out.println("  started " + startNext(WebViewActivity.class).getIntent().getStringExtra("click_url"));
        LeqiAdBridge.hideBannerAd();
        System.out.println("  after hideBannerAd visible=" + (banner.getVisibility() == View.VISIBLE));
        printHits();
        server.close();
    }

    private void event(String call) {
        System.out.println("  event " + call);
        events.add(call);
    }

    /** Starts the video screen the ad asked for and lets the clock run to the end card. */
    private RewardVideoActivity watchToEnd() throws Exception {
        // The ad's show call started this screen; startNext hands back that started activity.
        RewardVideoActivity screen = startNext(RewardVideoActivity.class);
        System.out.println("  RewardVideoActivity orientation extra " + screen.getIntent().getIntExtra("orientation", -1));
        // Gives the screen's SurfaceView a surface before the clock runs, so playback has a
        // display.
        createSurface(screen.findViewById(R.id.sdk_surface_view));
        TextView countdown = screen.findViewById(R.id.sdk_reward_countdown);
        View close = screen.findViewById(R.id.sdk_reward_close);
        // Each pass advances the main looper by one second and prints the countdown; with the 12 s
        // media duration set in run this ends once the screen shows its close button, and it never
        // ends if that button stays hidden.
        while (close.getVisibility() != View.VISIBLE) {
            System.out.println("  countdown " + countdown.getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("  end card shown");
        printHits();
        return screen;
    }

    private void close(RewardVideoActivity screen) throws Exception {
        screen.findViewById(R.id.sdk_reward_close).performClick();
        System.out.println("  tapped close, finishing=" + screen.isFinishing());
        // Close tracking is sent on AdClient's executor, so wait until a hit ending in /close has
        // reached the server.
        waitFor(() -> server.hits().stream().anyMatch(h -> h.endsWith("/close")));
        printHits();
    }

    private void printHits() throws InterruptedException {
        // Gives tracker requests still running on the executor time to reach the server before the
        // hit list is read.
        Thread.sleep(300);
        List<String> hits = server.hits();
        // Only hits past hitsShown are printed, e.g. with 5 already shown and 8 now, hits 5 to 7.
        for (String hit : hits.subList(hitsShown, hits.size())) {
            System.out.println("  server hit " + hit);
        }
        hitsShown = hits.size();
    }
}
