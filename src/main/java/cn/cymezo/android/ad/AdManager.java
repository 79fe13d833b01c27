package cn.cymezo.android.ad;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

/**
 * Singleton. Init must succeed before any other call, because every ad method forwards to the
 * adapter that Init creates.
 */
public class AdManager {
    private static AdManager instance;
    private boolean initialized = false;
    private LeqiAdListener adListener;
    private Activity activity;
    private IAdAdapter adInstance;

    /**
     * 获取单例
     * @return 单例
     */
    static public AdManager GetInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {

    }

    /**
     * 初始化
     * @param activity 游戏Android主Activity
     * @param finalConfig 配置信息
     */
    public void Init(final Activity activity, final String finalConfig, LeqiAdListener adListener) {
        // A second Init is logged and ignored, so the first activity, listener and config stay in
        // use.
        if (initialized) {
            Log.e("cn.cymezo.android.ad", "AdManager has been initialized!");
            return;
        }

        this.activity = activity;
        // This flag is set before parsing. If parsing or adapter loading throws, later Init calls
        // are still refused.
        initialized = true;
        this.adListener = adListener;
        Gson gson = new Gson();
        LeqiAdConfigs config = gson.fromJson(finalConfig, LeqiAdConfigs.class);
        String subPlatform = config.subAdPlatform;

        // A missing or empty subAdPlatform falls back to Galtedor.
        if (subPlatform == null || "".equals(subPlatform)) {
            subPlatform = "Galtedor";
        }

        try {
            // For example, "Galtedor" gives cn.cymezo.android.ad.GaltedorAdAdapter. The class
            // needs a public no-argument constructor and must implement IAdAdapter.
            String fullName = "cn.cymezo.android.ad." + subPlatform + "AdAdapter";
            Class<?> clazz = Class.forName(fullName);
            adInstance = (IAdAdapter)clazz.newInstance();
            // Only the first entry of adConfigs is used. An empty array throws here.
            adInstance.init(this, this.adListener, config.adConfigs[0]);
        } catch(Exception e) {
            // Any failure, such as an unknown platform, a failed cast or a missing config,
            // surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * 在主线程执行
     * @param action 回调
     */
    public void runInMainThread(Runnable action) {
        // The action is always posted to the main looper, so it runs later even when called from
        // the main thread. It needs the activity from Init.
        Handler handler = new Handler(getActivity().getMainLooper());
        handler.post(action);
    }

    /**
     * 获取Activity
     * @return Activity
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * 显示横幅广告
     * @param adID 广告位ID
     * @param extra 配置
     */
    public void showBannerAd(String adID, String extra) {
        // None of these forwarding methods check state. Before a successful Init the adapter is
        // null, and each call throws NullPointerException.
        adInstance.showBannerAd(adID, extra);
    }

    /**
     * 隐藏横幅广告
     */
    public void hideBannerAd() {
        adInstance.hideBannerAd();
    }

    /**
     * 预加载插屏广告
     * @param adID 广告位
     * @param extra 扩展配置
     */
    public void preloadInterstitialAd(String adID, String extra) {
        adInstance.preloadInterstitialAd(adID, extra);
    }

    /**
     * 预加载激励视频广告
     * @param adID 广告位ID
     * @param extra 扩展配置
     */
    public void preloadRewardVideoAd(String adID, String extra) {
        adInstance.preloadRewardVideoAd(adID, extra);
    }

    /**
     * 显示插屏广告
     * @param adID 广告位ID
     */
    public void showInterstitialAd(String adID) {
        adInstance.showInterstitialAd(adID);
    }
    /**
     * 显示激励广告
     * @param adID 广告位ID
     */
    public void showRewardAd(String adID) {
        adInstance.showRewardAd(adID);
    }

    /**
     * 能否显示插屏广告
     * @param adID 广告位ID
     * @return 是否能显示插屏广告
     */
    public boolean canShowInterstitialAd(String adID) {
        return adInstance.canShowInterstitialAd(adID);
    }

    /**
     * 能否显示激励广告
     * @param adID 广告位ID
     * @return 是否能显示激励广告
     */
    public boolean canShowRewardAd(String adID) {
        return adInstance.canShowRewardAd(adID);
    }
}
