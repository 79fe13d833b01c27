/*
 * Wires the download engine into the SDK: init sets the engine's storage directory, attaches one
 * shared listener and registers a resolver with KsAdSDK, so download requests reach the engine
 * only after init has run. Each download URL maps to a file named by the MD5 of the URL plus .apk.
 * The listener reports state changes keyed by the same MD5, so the notifier key and the file name
 * stem agree. Start, progress, pause, resume, cancel, completion and failure are forwarded;
 * waiting, warn, delete, connect and pending are ignored.
 */
package com.kwad.sdk.download.task;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.download2.DownloadUrlResolver;
import com.kwad.sdk.export.download.DownloadParams;
import com.kwad.sdk.export.download.DownloadStateNotifier;
import com.kwad.sdk.storage.cache.CacheDirs;
import com.kwad.sdk.util.DigestUtil;
import com.yxcorp.download.DownloadEngine;
import com.yxcorp.download.DownloadListenerAdapter;
import com.yxcorp.download.DownloadTask;
import com.yxcorp.download.helper.DownloadStarter;

import java.io.File;

public class DownloadSetup {
  private static final TaskListener listener = new TaskListener();

  public static void init(final Context context) {
    DownloadEngine.init(context, CacheDirs.getDownloadDir(context), null);
    DownloadEngine.getInstance().addListener(listener);
    KsAdSDK.setProxyForDownload(new DownloadUrlResolver() {

      @Override
      public String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
          return null;
        }
        // Uses the context captured by init, not a caller's, so the same URL always resolves to
        // the same path.
        return CacheDirs.getDownloadDir(context) + File.separator
            + fileNameFor(url);
      }

      @Override
      public void startDownload(Context context, String downloadId, DownloadParams params) {
        DownloadTask.DownloadRequest request = new DownloadTask.DownloadRequest(params.mFileUrl);
        request.setDestinationFileName(fileNameFor(params.mFileUrl));
        DownloadStarter.start(context, downloadId, request);
      }
    });

  }

  private static String fileNameFor(String url) {
    return DigestUtil.md5(url) + ".apk";
  }

  static public class TaskListener extends DownloadListenerAdapter {

    /**
     * Same MD5 as fileNameFor, without the .apk suffix.
     */
    private String fileKey(DownloadTask task) {
      return DigestUtil.md5(task.getUrl());
    }

    @Override
    public void onWaiting(DownloadTask task) {
    }

    @Override
    public void onCompleted(DownloadTask task) {
      DownloadStateNotifier.notifyCompleted(fileKey(task), task.getTargetFilePath());
    }

    @Override
    public void onStarted(DownloadTask task) {
      // only report a start when nothing has been downloaded yet
      if (task.getSmallFileSoFarBytes() == 0) {
        DownloadStateNotifier.notifyStarted(fileKey(task));
      }
    }

    @Override
    public void onWarn(DownloadTask task) {
    }

    @Override
    public void onResumed(DownloadTask task) {
      DownloadStateNotifier.notifyResumed(fileKey(task));
    }

    @Override
    public void onDeleted(DownloadTask task) {
    }

    @Override
    public void onPaused(DownloadTask task, int totalBytes, int totalFileBytes) {
      DownloadStateNotifier.notifyPaused(fileKey(task));
    }

    @Override
    public void onProgress(DownloadTask task, int soFarBytes, int totalFileBytes) {
      int percent = 0;
      // Without a known total, such as 0, percent stays 0. Otherwise 512 of 2048 bytes gives 25.0,
      // and the cast truncates, so 99.9 reports 99.
      if (totalFileBytes > 0) {
        float progress = soFarBytes * 100.0f / totalFileBytes;
        percent = (int) progress;
      }
      DownloadStateNotifier.notifyProgress(fileKey(task), percent);
    }

    @Override
    public void onCanceled(DownloadTask task, int totalBytes, int totalFileBytes) {
      DownloadStateNotifier.notifyCanceled(fileKey(task));
    }

    @Override
    public void onConnected(DownloadTask task, String filePath, boolean reused, int totalBytes, int totalFileBytes) {
    }

    @Override
    public void onPending(DownloadTask task, int totalBytes, int totalFileBytes) {
    }

    @Override
    public void onError(DownloadTask task, Throwable t) {
      // Failures are always reported with code 0; the Throwable is not passed on.
      DownloadStateNotifier.notifyFailed(fileKey(task), 0);
    }
  }
}
