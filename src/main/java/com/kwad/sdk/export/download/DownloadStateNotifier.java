/*
 * Fans download lifecycle events out to every registered DownloadTracker whose getDownloadId
 * equals the event's id. Each notify method wraps one tracker callback as an Event, and post runs
 * it later on the main looper. The tracker list is static and shared by all callers, so a tracker
 * stays reachable until unregister is called. A resume is reported through onStart, so trackers
 * cannot tell a resume from a first start.
 */
package com.kwad.sdk.export.download;

import android.os.Handler;
import android.os.Looper;

import com.kwad.sdk.download2.DownloadTracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes download events, on the main thread, to each registered tracker of that download id.
 */
public class DownloadStateNotifier {

  /**
   * CopyOnWriteArrayList lets register and unregister run on any thread while the main-thread loop
   * in post iterates over a snapshot without a ConcurrentModificationException.
   */
  private static final List<DownloadTracker> trackers = new CopyOnWriteArrayList<>();
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void register(DownloadTracker tracker) {
    trackers.add(tracker);
  }

  public static void unregister(DownloadTracker tracker) {
    trackers.remove(tracker);
  }

  public static void notifyStarted(String downloadId) {
    post(downloadId, DownloadTracker::onStart);
  }

  public static void notifyProgress(String downloadId, int progress) {
    post(downloadId, (tracker, id) -> tracker.onProgress(id, progress));
  }

  public static void notifyPaused(String downloadId) {
    post(downloadId, DownloadTracker::onPause);
  }

  public static void notifyResumed(String downloadId) {
    post(downloadId, DownloadTracker::onStart);
  }

  public static void notifyCanceled(String downloadId) {
    post(downloadId, DownloadTracker::onCancel);
  }

  public static void notifyFailed(String downloadId, int errorCode) {
    post(downloadId, (tracker, id) -> tracker.onFailed(id, String.valueOf(errorCode)));
  }

  public static void notifyCompleted(String downloadId, String filePath) {
    post(downloadId, DownloadTracker::onFinish);
  }

  private interface Event {
    void deliver(DownloadTracker tracker, String downloadId);
  }

  private static void post(final String downloadId, final Event event) {
    // The id match happens when the message runs, not when it is posted, so a tracker registered
    // in between still receives the event.
    mainHandler.post(() -> {
      for (DownloadTracker tracker : trackers) {
        // downloadId must be non-null because equals is called on it, and a tracker whose id is
        // null never matches.
        if (downloadId.equals(tracker.getDownloadId())) {
          event.deliver(tracker, downloadId);
        }
      }
    });
  }
}
