package cn.cymezo.android.ad;

/**
 * 广告配置信息
 */
public class AdConfig {
    public boolean enableInterstitial = false; // 是否开启插屏广告
    public boolean enableReward = false; // 是否开启激励视频
    public boolean enableBanner = false; // 是否开启横幅广告
    public String appID = ""; // 广告平台申请的App ID
    public String rewardID = ""; // 激励视频广告ID
    public String interstitialID = ""; // 插屏广告ID
    public String bannerID = ""; // 横幅广告ID
    public String appKey = ""; //appkey
    public String extraInfo = "";
    /**
     * Unlike the other strings, this has no default and stays null unless the JSON sets it.
     */
    public String adID;
}
