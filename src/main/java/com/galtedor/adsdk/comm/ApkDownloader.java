/*
 * Downloads an APK on AdClient's executor into the app's external Downloads dir, then, on the main
 * looper, opens the file with the package-archive type. One shared instance serves every caller.
 */
package com.galtedor.adsdk.comm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtedor.adsdk.download.DownloadRequest;

import java.io.File;
import java.io.IOException;

/**
 * Downloads an APK into the app's download dir off the main thread, then opens the package
 * installer on it.
 */
public class ApkDownloader {
    private static final ApkDownloader instance = new ApkDownloader();

    public static ApkDownloader getInstance() {
        return instance;
    }

    public void download(Context context, final DownloadRequest request) {
        // Only the application context is kept, so the background task holds no activity.
        final Context appContext = context.getApplicationContext();
        AdClient.executor.execute(() -> {
            File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // A file already at this name is replaced by the new download.
            final File file = new File(dir, request.fileName);
            try {
                AdClient.download(request.url, file);
            } catch (IOException e) {
                // On a failed download nothing is opened.
                Log.e("ApkDownloader", "download failed: " + request.url, e);
                return;
            }
            // The installer intent is started from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // Needed because the start comes from the application context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            });
        });
    }
}
