/*
 * Blocking HTTP helpers for the SDK: fetch one ad as JSON, copy a URL to a file, and fire a
 * tracking request. serverUrl is shared static state every fetch builds on, and executor is the
 * shared pool the banner, the video ads, the APK downloader and the tracker all run these calls
 * on. fetchAd turns every failure into AdException, download passes IOException to its caller, and
 * get only logs.
 */
package com.galtedor.adsdk.comm;

import android.util.Log;

import com.google.gson.Gson;

import net.mibevel.UrlEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the ad server. serverUrl is the setting that points the SDK at its server. All calls
 * block, so callers run them on the executor.
 */
public class AdClient {
    /**
     * Must be set before the first fetchAd; only fetchAd reads it.
     */
    public static String serverUrl;

    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones, so parallel tracker
     * requests do not wait for each other.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * code is the HTTP status of a failed fetch, or -1 when the server could not be reached.
     */
    public static class AdException extends Exception {
        public final int code;

        public AdException(int code) {
            super("ad request failed: " + code);
            this.code = code;
        }
    }

    public static AdData fetchAd(String appID, String adID) throws AdException {
        try {
            // Both IDs are URL-encoded, e.g. app "galtedor_app_1" and ad "interstitial_1" give
            // serverUrl + "/ad?app_id=galtedor_app_1&ad_id=interstitial_1".
            URL url = new URL(serverUrl + "/ad?app_id=" + UrlEncoder.encode(appID)
                    + "&ad_id=" + UrlEncoder.encode(adID));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                int status = conn.getResponseCode();
                // Any status but 200 fails with that status as code, e.g. 404 gives code 404; the
                // body is not read.
                if (status != 200) {
                    throw new AdException(status);
                }
                try (Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                    return new Gson().fromJson(reader, AdData.class);
                }
            } finally {
                // Runs on success and on every failure path.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Connection failures and malformed URLs both end here as code -1; an AdException
            // thrown above is not an IOException and passes through unchanged.
            throw new AdException(-1);
        }
    }

    /**
     * Copies in 8 KB chunks, replacing any existing file; failures reach the caller.
     */
    public static void download(String url, File file) throws IOException {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Requests a tracking URL; the answer is not read.
     */
    public static void get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Asking for the status is what sends the request.
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            // A failed tracker is only logged, never retried.
            Log.w("AdClient", "tracking failed: " + url);
        }
    }
}
