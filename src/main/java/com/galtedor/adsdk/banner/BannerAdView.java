/*
 * An ImageView that fetches one banner ad and its image on AdClient's executor, then shows the
 * image on the UI thread. Clicks report to the listener and start WebViewActivity with the ad's
 * landing URL. The view must be added to a layout by its owner, and loadAd must run before a click
 * does anything.
 */
package com.galtedor.adsdk.banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galtedor.adsdk.WebViewActivity;
import com.galtedor.adsdk.comm.AdClient;
import com.galtedor.adsdk.comm.AdData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a banner ad's image. A click opens the ad's landing page.
 */
public class BannerAdView extends ImageView {
    private final Activity activity;
    private final String appID;
    private final String adID;
    private final BannerAdListener listener;
    /**
     * Null until a load succeeds; set on the UI thread together with the image.
     */
    private AdData adData;

    public BannerAdView(Activity activity, String appID, String adID, BannerAdListener listener) {
        super(activity);
        this.activity = activity;
        this.appID = appID;
        this.adID = adID;
        this.listener = listener;
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(v -> {
            // A click before the ad has loaded does nothing and reports nothing.
            if (adData == null) {
                return;
            }
            listener.onADClicked();
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("click_url", adData.ad_url);
            activity.startActivity(intent);
        });
    }

    public void loadAd() {
        // Both the ad request and the image download block, so they run off the main thread in one
        // task.
        AdClient.executor.execute(() -> {
            try {
                AdData ad = AdClient.fetchAd(appID, adID);
                Bitmap bitmap;
                try (InputStream in = new URL(ad.cover_url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // Ad data, image and callback are applied together on the UI thread, so a click
                // never sees data without its image.
                activity.runOnUiThread(() -> {
                    adData = ad;
                    setImageBitmap(bitmap);
                    listener.onADReceive();
                });
            } catch (AdClient.AdException e) {
                // code is the HTTP status, or -1 when the server was unreachable; an image
                // download failure is also reported as -1.
                activity.runOnUiThread(() -> listener.onADError(e.code));
            } catch (IOException e) {
                activity.runOnUiThread(() -> listener.onADError(-1));
            }
        });
    }

    public interface BannerAdListener {
        void onADReceive();

        void onADClicked();

        void onADError(int code);
    }
}
