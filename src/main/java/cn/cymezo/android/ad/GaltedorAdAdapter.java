/*
 * Wraps the Galtedor SDK behind IAdAdapter. AdManager builds it by reflection, calls init once
 * with its manager, listener and config, then forwards each banner, interstitial and reward call
 * here. The banner view is made on the first show and after that is only made visible or
 * invisible. Interstitial and reward ads each keep a loading flag and a received flag: preload
 * skips while either is set, SDK callbacks update them and pass events on to the LeqiAdListener,
 * and show clears them before posting showAd to the main thread. The adID given to the canShow
 * checks is ignored.
 */
package cn.cymezo.android.ad;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtedor.adsdk.banner.BannerAdView;
import com.galtedor.adsdk.video.InterstitialVideoAd;
import com.galtedor.adsdk.video.RewardVideoAd;

public class GaltedorAdAdapter implements IAdAdapter{
    AdManager adManager;
    LeqiAdListener leqiListener;
    AdConfig adConfig;
    InterstitialVideoAd interstitialVideoAd;
    RewardVideoAd rewardVideoAd;
    BannerAdView bannerAdView;
    /**
     * Loading is set when a load starts and cleared by cached, show, close or error; received is
     * set only by cached and cleared by close, error or a show call.
     */
    boolean interstitialLoading = false;
    boolean interstitialReceived = false;
    boolean rewardAdLoading = false;
    boolean rewardAdReceived = false;

    @Override
    public void init(AdManager adManager, LeqiAdListener leqiListener, AdConfig adConfig) {
        // Only stores references; every other method dereferences them, so none may run before
        // init.
        this.adManager = adManager;
        this.leqiListener = leqiListener;
        this.adConfig = adConfig;
    }

    private void log(String msg) {
        Log.d("cn.cymezo.ad.Galtedor", msg);
    }

    @Override
    public void showBannerAd(String adID, String extra) {
        // Later calls reuse the first view, so their adID and extra have no effect.
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
            return;
        }

        BannerAdView.BannerAdListener listener = new BannerAdView.BannerAdListener() {
            @Override
            public void onADReceive() {
                log("banner ad receive");
            }

            @Override
            public void onADClicked() {
                log("banner ad clicked");
                leqiListener.onBannerAdClicked();
            }

            @Override
            public void onADError(int i) {
                log("banner load error " + i);
            }
        };

        bannerAdView = new BannerAdView(adManager.getActivity(), adConfig.appID, adID, listener);
        FrameLayout.LayoutParams bannerLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParam.gravity = Gravity.CENTER;
        // ORing BOTTOM into CENTER keeps the horizontal centering and puts the banner on the
        // bottom edge.
        bannerLayoutParam.gravity |= Gravity.BOTTOM;
        // 设置宽度为屏幕宽度的70%，高宽比为150:600
        Display display = adManager.getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int bannerWidth = (int)(point.x * 0.7);
        // For a display 1080 pixels wide: width 756, height 756 * 150 / 600 = 189, with integer
        // division dropping any remainder.
        int bannerHeight = bannerWidth * 150 / 600;
        bannerLayoutParam.width = bannerWidth;
        bannerLayoutParam.height = bannerHeight;

        // Adding the view and loading run later on the main thread; bannerAdView is already set,
        // so a second show before this runs only changes visibility.
        adManager.runInMainThread(() -> {
            ViewGroup contentView = adManager.getActivity().findViewById(android.R.id.content);
            contentView.addView(bannerAdView, bannerLayoutParam);
            bannerAdView.loadAd();
        });
    }

    @Override
    public void hideBannerAd() {
        if (bannerAdView == null) {
            return;
        }
        // INVISIBLE keeps the view attached and its space reserved, so the next show needs no
        // reload.
        bannerAdView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void preloadInterstitialAd(String adID, String extra) {
        // The flags are checked only when an ad object exists. After close or error both are
        // false, so a fresh ad is built and loaded; the old object's listener still writes these
        // same fields.
        if (interstitialVideoAd != null) {
            if (interstitialLoading) {
                log("interstitial video ad is loading! skip load!");
                return;
            }

            if (interstitialReceived) {
                log("interstitial video ad is ready! skip load!");
                return;
            }
        }

        interstitialLoading = true;
        InterstitialVideoAd.InterstitialVideoListener listener = new InterstitialVideoAd.InterstitialVideoListener() {
            @Override
            public void onADCached() {
                log("interstitialVideoAd onADCached");
                interstitialLoading = false;
                interstitialReceived = true;
                leqiListener.onInterstitialAdLoaded();
            }

            @Override
            public void onADShow() {
                // Showing ends any loading state but leaves received alone; the show call has
                // already cleared it.
                interstitialLoading = false;
                log("interstitialVideoAd onAdShow");
                leqiListener.onInterstitialAdShow();
            }

            @Override
            public void onADClick() {
                log("interstitialVideoAd onADClick");
                leqiListener.onInterstitialAdClicked();
            }

            @Override
            public void onVideoComplete() {
                log("interstitialVideoAd onVideoComplete");
                leqiListener.onInterstitialAdVideoComplete();
            }

            @Override
            public void onADClose() {
                log("interstitialVideoAd onADClose");
                interstitialReceived = false;
                interstitialLoading = false;
                leqiListener.onInterstitialAdClose();
            }

            @Override
            public void onADError(int i) {
                log("interstitialVideoAd onADError errorCode:" + i);
                interstitialReceived = false;
                interstitialLoading = false;
                // The integer code becomes decimal text, e.g. 3 gives "3", with a fixed message.
                leqiListener.onInterstitialAdError("" + i, "Unknown Error!");
            }
        };

        // Replacing the field keeps canShow tied to the newest ad.
        interstitialVideoAd = new InterstitialVideoAd( adManager.getActivity(), adConfig.appID, adID, 1, listener);
        interstitialVideoAd.loadAd();
    }

    @Override
    public void preloadRewardVideoAd(String adID, String extra) {
        // Same guard and flag rules as the interstitial preload above.
        if (rewardVideoAd != null) {
            if (rewardAdLoading) {
                log("reward video ad is loading! skip load!");
                return;
            }

            if (rewardAdReceived) {
                log("reward video ad is ready! skip load!");
                return;
            }
        }

        rewardAdLoading = true;

        RewardVideoAd.RewardVideoListener listener = new RewardVideoAd.RewardVideoListener() {
            @Override
            public void onADCached() {
                log("RewardVideo onADCached");
                rewardAdLoading = false;
                rewardAdReceived = true;
                leqiListener.onRewardAdLoaded();
            }

            @Override
            public void onADShow() {
                log("RewardVideo onADShow");
                rewardAdLoading = false;
                leqiListener.onRewardAdShow();
            }

            @Override
            public void onReward() {
                log("RewardVideo onReward");
                // Forwarded separately from video complete, as the SDK reports the reward on its
                // own callback.
                leqiListener.onRewardAdRewarded();
            }

            @Override
            public void onADClick() {
                log("RewardVideo onADClick");
                leqiListener.onRewardAdClicked();
            }

            @Override
            public void onVideoComplete() {
                log("RewardVideo onVideoComplete");
                leqiListener.onRewardAdVideoComplete();
            }

            @Override
            public void onADClose() {
                log("RewardVideo onADClose");
                rewardAdReceived = false;
                rewardAdLoading = false;
                leqiListener.onRewardAdClose();
            }

            @Override
            public void onADError(int i) {
                log("RewardVideo error " + i);
                rewardAdReceived = false;
                rewardAdLoading = false;
                // The code is turned into text the same way as for interstitials, with its own
                // fixed message.
                leqiListener.onRewardAdError("" + i, "Unknown Error");
            }
        };

        rewardVideoAd = new RewardVideoAd( adManager.getActivity(), adConfig.appID, adID, 1, listener);
        rewardVideoAd.loadAd();
    }

    @Override
    public void showInterstitialAd(String adID) {
        if (this.canShowInterstitialAd(adID)) {
            // Flags are cleared before the show is posted, so canShow turns false at once and a
            // repeated show does nothing. The posted lambda shows the ad that canShow checked, even
            // if a preload replaces the field before it runs.
            interstitialReceived = false;
            interstitialLoading = false;
            InterstitialVideoAd ad = interstitialVideoAd;
            adManager.runInMainThread(() -> ad.showAd());
        }
    }

    @Override
    public void showRewardAd(String adID) {
        if (this.canShowRewardAd(adID)) {
            // As with the interstitial, the flags drop first and the posted lambda shows the ad
            // that canShow checked.
            rewardAdLoading = false;
            rewardAdReceived = false;
            RewardVideoAd ad = rewardVideoAd;
            adManager.runInMainThread(() -> ad.showAd());
        }
    }

    @Override
    public boolean canShowInterstitialAd(String adID) {
        // True only after onADCached and before a show call, close or error.
        return interstitialVideoAd != null && interstitialReceived;
    }

    @Override
    public boolean canShowRewardAd(String adID) {
        // Mirrors the interstitial check; adID plays no part.
        return rewardVideoAd != null && rewardAdReceived;
    }
}
