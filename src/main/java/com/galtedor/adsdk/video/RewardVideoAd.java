/*
 * Adds a reward to the interstitial flow: when the video completes, the listener first gets
 * onVideoComplete, then onReward. The constructor only accepts a RewardVideoListener, which is
 * what makes the cast in onVideoComplete hold.
 */
package com.galtedor.adsdk.video;

import android.app.Activity;

/**
 * A video ad that also rewards the viewer when the video completes.
 */
public class RewardVideoAd extends InterstitialVideoAd {

    public RewardVideoAd(Activity activity, String appID, String adID, int orientation,
                         RewardVideoListener listener) {
        super(activity, appID, adID, orientation, listener);
    }

    @Override
    void onVideoComplete() {
        super.onVideoComplete();
        ((RewardVideoListener) listener).onReward();
    }

    public interface RewardVideoListener extends InterstitialVideoListener {
        void onReward();
    }
}
