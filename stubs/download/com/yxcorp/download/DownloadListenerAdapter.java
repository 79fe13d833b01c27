// Stand-in for the outside download library's listener base class, which no package registry serves.
package com.yxcorp.download;

/**
 * Receives the events of every download task; each method does nothing unless overridden.
 */
public abstract class DownloadListenerAdapter {

  public void onWaiting(DownloadTask task) {
  }

  public void onCompleted(DownloadTask task) {
  }

  public void onStarted(DownloadTask task) {
  }

  public void onWarn(DownloadTask task) {
  }

  public void onResumed(DownloadTask task) {
  }

  public void onDeleted(DownloadTask task) {
  }

  public void onPaused(DownloadTask task, int totalBytes, int totalFileBytes) {
  }

  public void onProgress(DownloadTask task, int soFarBytes, int totalFileBytes) {
  }

  public void onCanceled(DownloadTask task, int totalBytes, int totalFileBytes) {
  }

  public void onConnected(DownloadTask task, String filePath, boolean reused, int totalBytes,
      int totalFileBytes) {
  }

  public void onPending(DownloadTask task, int totalBytes, int totalFileBytes) {
  }

  public void onError(DownloadTask task, Throwable t) {
  }
}
