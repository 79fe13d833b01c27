package cn.cymezo.android.ad;

/**
 * Implementations are created by reflection in AdManager.Init and need a public no-argument
 * constructor. They must be named cn.cymezo.android.ad.<platform>AdAdapter. init is called once,
 * right after construction.
 */
public interface IAdAdapter {
    /**
     * 初始化函数
     * @param adManager 广告管理器
     * @param leqiListener 监听器
     * @param adConfig 广告配置
     */
    void init(AdManager adManager, LeqiAdListener leqiListener, AdConfig adConfig);

    /**
     * 显示banner广告
     * @param adID 广告位
     * @param extra 额外配置
     */
    void showBannerAd(String adID, String extra) ;

    /**
     * 隐藏banner广告
     */
    void hideBannerAd();

    /**
     * 加载插屏广告
     * @param adID 广告ID
     * @param extra 扩展信息
     */
    void preloadInterstitialAd(String adID, String extra);
    /**
     * 加载激励视频
     * @param adID 广告ID
     * @param extra 扩展信息
     */
    void preloadRewardVideoAd(String adID, String extra);
    /**
     * 展示插屏
     * @param adID 广告ID
     */
    void showInterstitialAd(String adID);
    /**
     * 展示激励视频
     * @param adID 广告ID
     */
    void showRewardAd(String adID);

    /**
     * 是否能显示插屏广告
     * @param adID 广告ID
     * @return 是否能显示插屏广告
     */
    boolean canShowInterstitialAd(String adID);
    /**
     * 是否能显示激励视频
     * @param adID 广告ID
     * @return 是否能显示激励视频
     */
    boolean canShowRewardAd(String adID);
}
