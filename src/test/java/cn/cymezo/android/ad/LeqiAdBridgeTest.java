/*
 * Robolectric tests of LeqiAdBridge against a local AdServer. setUp clears the AdManager singleton
 * through reflection, points AdClient at the server, and makes every ShadowMediaPlayer source last
 * 4000 ms with no preparation delay, so each test builds a fresh manager through init and sees
 * real network loads. A recording listener appends each LeqiAdListener callback to events, and the
 * tests assert the exact sequence. Positions ending in _1 load, while the position nope gets a 404
 * from the server.
 */
package cn.cymezo.android.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testhost.Host.*;

import adserver.AdServer;
import android.app.Activity;
import android.view.*;
import android.widget.FrameLayout;
import com.galtedor.adsdk.*;
import com.galtedor.adsdk.banner.BannerAdView;
import com.galtedor.adsdk.comm.AdClient;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LeqiAdBridgeTest {
    /**
     * Shared by the bridge listener and the banner listeners. As the assertions show, each entry
     * is the callback name, followed by its arguments in brackets when it has any.
     */
    private final List<String> events = new ArrayList<>();
    private final LeqiAdListener listener = record(LeqiAdListener.class, events::add);
    private AdServer server;
    private Activity game;

    /**
     * Opens AdManager's private fields. instance is static, as set(null, ...) shows, so each test
     * clears it to keep one test's manager from leaking into the next.
     */
    private static Field field(String name) throws Exception {
        Field f = AdManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private GaltedorAdAdapter init(String platform) throws Exception {
        // The platform fragment is spliced in before adConfigs, so an empty string omits
        // subAdPlatform entirely; of the two configs, the assertions expect only the first to be
        // used.
        LeqiAdBridge.init(game, "{" + platform + "\"adConfigs\":[{\"appID\":\"galtedor_app_1\"},{\"appID\":\"x\"}]}", listener);
        return (GaltedorAdAdapter) field("adInstance").get(AdManager.GetInstance());
    }

    @Before
    public void setUp() throws Exception {
        field("instance").set(null, null);
        server = AdServer.start();
        AdClient.serverUrl = server.baseUrl() + "/galtedor";
        // MediaInfo(4000, 0) gives every source a 4 s duration and instant preparation, which the
        // 5 s idle in play outlasts, so completion fires.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void initCreatesTheAdapterOnceFromTheFirstConfig() throws Exception {
        GaltedorAdAdapter adapter = null;
        // An empty subAdPlatform, the explicit platform name and an absent key must all produce a
        // GaltedorAdAdapter.
        for (String platform : new String[] {"\"subAdPlatform\":\"\",", "\"subAdPlatform\":\"Galtedor\",", ""}) {
            field("instance").set(null, null);
            adapter = init(platform);
            assertEquals("galtedor_app_1", adapter.adConfig.appID);
            assertSame(listener, adapter.leqiListener);
        }
        // A second init on an existing manager is ignored: the None platform, the null activity
        // and the null listener replace neither the adapter nor the activity.
        LeqiAdBridge.init(null, "{\"subAdPlatform\":\"None\"}", null);
        assertSame(adapter, field("adInstance").get(AdManager.GetInstance()));
        assertSame(game, AdManager.GetInstance().getActivity());
        field("instance").set(null, null);
        // An unsupported platform raises a RuntimeException only when it reaches a fresh manager.
        assertThrows(RuntimeException.class, () -> init("\"subAdPlatform\":\"None\","));
    }

    @Test
    public void bannerShowsAtBottomCentreLoadsOpensItsPageAndHides() throws Exception {
        init("");
        LeqiAdBridge.showBannerAd("banner_1", "");
        // Banner placement is posted to the main looper, so the looper is drained before the view
        // is inspected.
        shadowOf(getMainLooper()).idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        int children = content.getChildCount();
        BannerAdView banner = (BannerAdView) content.getChildAt(children - 1);
        var lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        // The width is 70% of the screen and the height keeps a 600 by 150 ratio, so a 1000 px
        // screen gives 700 by 175.
        assertEquals((int) (game.getResources().getDisplayMetrics().widthPixels * 0.7), lp.width);
        assertEquals(lp.width * 150 / 600, lp.height);
        // Waiting for the drawable makes sure the load finished before the click.
        waitFor(() -> banner.getDrawable() != null);
        banner.performClick();
        assertEquals(List.of("onBannerAdClicked"), events);
        assertEquals(server.baseUrl() + "/landing/banner_1",
                startNext(WebViewActivity.class).getIntent().getStringExtra("click_url"));
        LeqiAdBridge.hideBannerAd();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // Showing again reuses the hidden view: it turns visible and no second banner is added.
        LeqiAdBridge.showBannerAd("banner_1", "");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(children, content.getChildCount());
    }

    @Test
    public void bannerErrorIsTheServerCodeOrMinusOneWhenUnreachable() throws Exception {
        var l = record(BannerAdView.BannerAdListener.class, events::add);
        // A position the server does not know yields its HTTP status, 404; once the server is
        // closed, the same call fails with -1.
        new BannerAdView(game, "galtedor_app_1", "nope", l).loadAd();
        waitFor(() -> events.size() == 1);
        server.close();
        new BannerAdView(game, "galtedor_app_1", "banner_1", l).loadAd();
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("onADError[404]", "onADError[-1]"), events);
    }

    /**
     * Drives the video screen that the last show started: the surface lets playback begin, 5 s of
     * main-looper time passes the 4 s video, and the close button ends it.
     */
    private RewardVideoActivity play() throws Exception {
        RewardVideoActivity screen = startNext(RewardVideoActivity.class);
        createSurface(screen.findViewById(R.id.sdk_surface_view));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.findViewById(R.id.sdk_reward_close).performClick();
        return screen;
    }

    @Test
    public void interstitialLoadsShowsAndPassesOnTheScreenEvents() throws Exception {
        init("");
        LeqiAdBridge.preloadInterstitialAd("interstitial_1", "");
        waitFor(() -> events.contains("onInterstitialAdLoaded"));
        assertTrue(LeqiAdBridge.canShowInterstitialAd("interstitial_1"));
        LeqiAdBridge.showInterstitialAd("interstitial_1");
        // Showing consumes the loaded ad, so canShow turns false right after the show.
        assertFalse(LeqiAdBridge.canShowInterstitialAd("interstitial_1"));
        // The interstitial screen is started with orientation extra 1.
        assertEquals(1, play().getIntent().getIntExtra("orientation", 0));
        LeqiAdBridge.preloadInterstitialAd("nope", "");
        // Five events: four from the shown ad and the 404 error of the failed preload, whose
        // interstitial message ends with an exclamation mark, unlike the reward one.
        waitFor(() -> events.size() == 5);
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdShow", "onInterstitialAdVideoComplete",
                "onInterstitialAdClose", "onInterstitialAdError[404, Unknown Error!]"), events);
    }

    @Test
    public void rewardAdAlsoRewardsOnCompletion() throws Exception {
        init("");
        LeqiAdBridge.preloadRewardVideoAd("reward_1", "");
        waitFor(() -> events.contains("onRewardAdLoaded"));
        assertTrue(LeqiAdBridge.canShowRewardAd("reward_1"));
        LeqiAdBridge.showRewardAd("reward_1");
        assertFalse(LeqiAdBridge.canShowRewardAd("reward_1"));
        play();
        LeqiAdBridge.preloadRewardVideoAd("nope", "");
        // The reward flow adds onRewardAdRewarded after completion, which makes six events in all.
        waitFor(() -> events.size() == 6);
        assertEquals(List.of("onRewardAdLoaded", "onRewardAdShow", "onRewardAdVideoComplete", "onRewardAdRewarded",
                "onRewardAdClose", "onRewardAdError[404, Unknown Error]"), events);
    }

    @Test
    public void aPreloadRightAfterAShowLeavesTheReadyAdToPlay() throws Exception {
        init("");
        LeqiAdBridge.preloadInterstitialAd("interstitial_1", "");
        LeqiAdBridge.preloadRewardVideoAd("reward_1", "");
        waitFor(() -> events.contains("onInterstitialAdLoaded") && events.contains("onRewardAdLoaded"));
        LeqiAdBridge.showInterstitialAd("interstitial_1");
        // A preload of the same position straight after a show must not disturb the ad being
        // shown, so both screens still play through to a close.
        LeqiAdBridge.preloadInterstitialAd("interstitial_1", "");
        play();
        LeqiAdBridge.showRewardAd("reward_1");
        LeqiAdBridge.preloadRewardVideoAd("reward_1", "");
        play();
        waitFor(() -> events.containsAll(List.of("onInterstitialAdShow", "onInterstitialAdClose", "onRewardAdShow",
                "onRewardAdRewarded", "onRewardAdClose")));
    }

    @Test
    public void rewardShowKeepsAnInterstitialLoadInFlight() throws Exception {
        GaltedorAdAdapter adapter = init("");
        LeqiAdBridge.preloadRewardVideoAd("reward_1", "");
        waitFor(() -> events.contains("onRewardAdLoaded"));
        LeqiAdBridge.showRewardAd("reward_1");
        createSurface(startNext(RewardVideoActivity.class).findViewById(R.id.sdk_surface_view));
        LeqiAdBridge.preloadInterstitialAd("interstitial_1", "");
        // The in-flight interstitial load, kept to compare against after the second preload.
        Object loading = adapter.interstitialVideoAd;
        // Runs main-looper tasks one at a time, so the reward show is reached while the
        // interstitial load can still be pending.
        while (!events.contains("onRewardAdShow")) {
            shadowOf(getMainLooper()).runOneTask();
        }
        // A preload while a load is in flight keeps that load instead of starting another one, and
        // the kept load still completes.
        LeqiAdBridge.preloadInterstitialAd("interstitial_1", "");
        assertSame(loading, adapter.interstitialVideoAd);
        waitFor(() -> events.contains("onInterstitialAdLoaded"));
    }
}
