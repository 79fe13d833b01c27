/*
 * Callbacks keyed by a download ID that cover download start, progress, pause, retry, failure,
 * finish and cancel, then install progress, install finish and open, plus getters for the ID and
 * the package name.
 */
package com.kwad.sdk.download2;

public interface DownloadTracker {

  void onStart(String downloadId);

  void onFailed(String downloadId, String failReason);

  void onProgress(String downloadId, int progress);

  void onPause(String downloadId);

  void onRetry(String downloadId, int retryCount);

  void onFinish(String downloadId);

  void onInstallProgress(String downloadId, int progress);

  void onInstallStart(String downloadId);

  void onInstallFinish(String downloadId);

  void onOpen(String downloadId);

  void onCancel(String downloadId);

  String getDownloadId();

  String getPkgName();

}
