/*
 * A full-screen video ad: loadAd fetches the ad and downloads its video into the cache dir on
 * AdClient's executor, then stores both on the UI thread and calls onADCached. showAd hands ad,
 * data and file to the shared RewardVideoPlayer and starts RewardVideoActivity with the
 * orientation. RewardVideoPlayer calls back through listener and onVideoComplete. showAd must
 * follow onADCached, since the data and file are only set then.
 */
package com.galtedor.adsdk.video;

import android.app.Activity;
import android.content.Intent;

import com.galtedor.adsdk.RewardVideoActivity;
import com.galtedor.adsdk.comm.AdClient;
import com.galtedor.adsdk.comm.AdData;

import java.io.File;
import java.io.IOException;

/**
 * A full-screen video ad. loadAd fetches the ad and caches its video off the main thread; showAd
 * plays it in RewardVideoActivity. Listener calls arrive on the main thread.
 */
public class InterstitialVideoAd {
    protected final Activity activity;
    protected final String appID;
    protected final String adID;
    // 1 = portrait, 2 = landscape
    protected final int orientation;
    protected final InterstitialVideoListener listener;
    /**
     * Set together with videoFile on the UI thread after a successful load; null before.
     */
    private AdData adData;
    private File videoFile;

    public InterstitialVideoAd(Activity activity, String appID, String adID, int orientation,
                               InterstitialVideoListener listener) {
        this.activity = activity;
        this.appID = appID;
        this.adID = adID;
        this.orientation = orientation;
        this.listener = listener;
    }

    public void loadAd() {
        AdClient.executor.execute(() -> {
            try {
                AdData ad = AdClient.fetchAd(appID, adID);
                // One cache file per ad ID, e.g. "interstitial_1" gives
                // galtedor_interstitial_1.mp4; loading again overwrites it.
                File file = new File(activity.getCacheDir(), "galtedor_" + adID + ".mp4");
                AdClient.download(ad.video_url, file);
                // Listener calls are moved to the UI thread; success and both failure paths do
                // this.
                activity.runOnUiThread(() -> {
                    adData = ad;
                    videoFile = file;
                    listener.onADCached();
                });
            } catch (AdClient.AdException e) {
                // code is the HTTP status or -1; a video download failure is also -1.
                activity.runOnUiThread(() -> listener.onADError(e.code));
            } catch (IOException e) {
                activity.runOnUiThread(() -> listener.onADError(-1));
            }
        });
    }

    public void showAd() {
        try {
            // The player is shared: preparing releases whatever it played before, so only the last
            // shown ad keeps a MediaPlayer.
            RewardVideoPlayer.getInstance().prepare(this, adData, videoFile);
        } catch (IOException e) {
            // When the video cannot be prepared no screen starts and the error is reported as -1.
            listener.onADError(-1);
            return;
        }
        Intent intent = new Intent(activity, RewardVideoActivity.class);
        intent.putExtra("orientation", orientation);
        activity.startActivity(intent);
    }

    /**
     * Package-private hook the player calls on completion; RewardVideoAd overrides it to add the
     * reward.
     */
    void onVideoComplete() {
        listener.onVideoComplete();
    }

    public interface InterstitialVideoListener {
        void onADCached();

        void onADShow();

        void onADClick();

        void onVideoComplete();

        void onADClose();

        void onADError(int code);
    }
}
