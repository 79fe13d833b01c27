/*
 * Static entry point for the game side. init stores the listener and sets up the AdManager
 * singleton with the activity and JSON config, and each other method passes its arguments
 * unchanged to that singleton. Calling them before init fails, because the manager has no adapter
 * until Init builds it.
 */
package cn.cymezo.android.ad;

import android.app.Activity;

/**
 * 广告交互类
 */
public class LeqiAdBridge {
    public static LeqiAdListener adListener;
    public static Activity androidPlayerActivity;

    /**
     * 初始化
     * @param finalConfig 广告配置（Json）
     */
    public static void init(final Activity activity, String finalConfig, LeqiAdListener adListener) {
        LeqiAdBridge.adListener = adListener;
        // A repeated init only logs an error in AdManager and keeps the first setup, though the
        // line above has already replaced the stored listener.
        AdManager.GetInstance().Init(activity, finalConfig, adListener);
    }

    public static void showBannerAd(String adID, String extra) {
        AdManager.GetInstance().showBannerAd(adID, extra);
    }

    public static void hideBannerAd() {
        AdManager.GetInstance().hideBannerAd();
    }

    public static void preloadInterstitialAd(String adID, String extra){
        AdManager.GetInstance().preloadInterstitialAd(adID, extra);
    }

    public static void preloadRewardVideoAd(String adID, String extra){
        AdManager.GetInstance().preloadRewardVideoAd(adID, extra);
    }

    public static void showInterstitialAd(String adID){
        AdManager.GetInstance().showInterstitialAd(adID);
    }

    public static void showRewardAd(String adID){
        AdManager.GetInstance().showRewardAd(adID);
    }

    public static boolean canShowInterstitialAd(String adID){
       return AdManager.GetInstance().canShowInterstitialAd(adID);
    }

    public static boolean canShowRewardAd(String adID){
        return AdManager.GetInstance().canShowRewardAd(adID);
    }
}
