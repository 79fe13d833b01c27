package cn.cymezo.android.ad;

/**
 * Receives events forwarded by the adapter. Error codes arrive as strings; the Galtedor adapter
 * sends the SDK's integer code as decimal text with a fixed message.
 */
public interface LeqiAdListener {

    /**
     * 插屏广告加载完成
     */
    void onInterstitialAdLoaded();

    /**
     * 插屏广告显示
     */
    void onInterstitialAdShow();

    /**
     * 插屏广告点击
     */
    void onInterstitialAdClicked();

    /**
     * 插屏广告视频播放完毕
     */
    void onInterstitialAdVideoComplete();

    /**
     * 插屏广告关闭
     */
    void onInterstitialAdClose();

    /**
     * 插屏广告报错
     * @param code 错误码
     * @param message 信息
     */
    void onInterstitialAdError(String code, String message);

    /**
     * 激励广告加载完成
     */
    void onRewardAdLoaded();

    /**
     * 激励广告显示
     */
    void onRewardAdShow();

    /**
     * 激励广告到达观看时间
     */
    void onRewardAdRewarded();

    /**
     * 激励广告点击
     */
    void onRewardAdClicked();

    /**
     * 激励广告视频播放完毕
     */
    void onRewardAdVideoComplete();

    /**
     * 激励广告关闭
     */
    void onRewardAdClose();

    /**
     * 激励广告报错
     * @param code 错误码
     * @param message 信息
     */
    void onRewardAdError(String code, String message);

    /**
     * 横幅广告被点击
     */
    void onBannerAdClicked();

}
