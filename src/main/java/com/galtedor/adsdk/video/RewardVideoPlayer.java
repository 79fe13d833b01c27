/*
 * One shared player for the video ad on screen: prepare binds it to an InterstitialVideoAd and its
 * data and readies a MediaPlayer synchronously. RewardVideoActivity controls playback and calls
 * the report methods, each of which sends that event's tracker URLs on AdClient's executor and,
 * for start, complete, click and close, calls the ad's listener. Control methods check for a
 * MediaPlayer, so after release they do nothing, while getAdData still returns the last ad.
 */
package com.galtedor.adsdk.video;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.galtedor.adsdk.comm.AdClient;
import com.galtedor.adsdk.comm.AdData;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Plays the shown ad's video for RewardVideoActivity and sends its trackers. The ad data stays
 * after release, so the end card can still read it.
 */
public class RewardVideoPlayer {
    /**
     * Created on first getInstance; the method is synchronized so two threads get the same
     * instance.
     */
    private static RewardVideoPlayer instance;
    private MediaPlayer mediaPlayer;
    private InterstitialVideoAd ad;
    private AdData adData;

    public static synchronized RewardVideoPlayer getInstance() {
        if (instance == null) {
            instance = new RewardVideoPlayer();
        }
        return instance;
    }

    void prepare(InterstitialVideoAd ad, AdData adData, File videoFile) throws IOException {
        // Frees the previous ad's player first, so at most one MediaPlayer exists.
        release();
        this.ad = ad;
        this.adData = adData;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(videoFile.getAbsolutePath());
        // Prepares synchronously on the caller's thread; an IOException from the data source or
        // prepare reaches InterstitialVideoAd.showAd.
        mediaPlayer.prepare();
    }

    public AdData getAdData() {
        return adData;
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    public void setDisplay(SurfaceHolder holder) {
        // After release this call does nothing rather than touching a freed player.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void mute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    public void unmute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    /**
     * Only the MediaPlayer is freed; ad and adData stay for the end card and the later click and
     * close reports.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void reportStart() {
        track("start");
        // Start is also when the listener hears the ad was shown.
        ad.listener.onADShow();
    }

    public void reportFirstQuartile() {
        track("first_quartile");
    }

    public void reportMidpoint() {
        track("midpoint");
    }

    public void reportThirdQuartile() {
        track("third_quartile");
    }

    public void reportComplete() {
        track("complete");
        // Goes through the ad so a RewardVideoAd adds its reward after onVideoComplete.
        ad.onVideoComplete();
    }

    public void reportClick() {
        track("click");
        ad.listener.onADClick();
    }

    public void reportClose() {
        track("close");
        ad.listener.onADClose();
    }

    private void track(String event) {
        // An event with no tracker list sends nothing.
        List<String> urls = adData.trackers.get(event);
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            // Each URL is requested on its own task, so reports return at once and hits may reach
            // the server later.
            AdClient.executor.execute(() -> AdClient.get(url));
        }
    }
}
