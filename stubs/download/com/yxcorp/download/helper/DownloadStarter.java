// Stand-in for the outside download library's start helper, which no package registry serves.
package com.yxcorp.download.helper;

import android.content.Context;

import com.yxcorp.download.DownloadEngine;
import com.yxcorp.download.DownloadTask;

/**
 * Turns a request into a task in the engine's directory and starts it.
 */
public class DownloadStarter {

  /** context and downloadId are accepted and not used. */
  public static void start(Context context, String downloadId, DownloadTask.DownloadRequest request) {
    DownloadEngine engine = DownloadEngine.getInstance();
    engine.start(new DownloadTask(request, engine.getDownloadDir()));
  }
}
