// Stand-in for the outside download library's engine, which no package registry serves.
package com.yxcorp.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one task at a time on a background thread into the directory given to init, and
 * tells every listener about it.
 */
public class DownloadEngine {
  private static volatile DownloadEngine instance;

  private final File downloadDir;
  private final List<DownloadListenerAdapter> listeners = new CopyOnWriteArrayList<>();
  // Daemon thread, so an idle engine never keeps the process alive.
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "download-engine");
    t.setDaemon(true);
    return t;
  });

  private DownloadEngine(File downloadDir) {
    this.downloadDir = downloadDir;
  }

  /** Creates the engine; config is accepted and not used. */
  public static void init(Context context, File downloadDir, Object config) {
    instance = new DownloadEngine(downloadDir);
  }

  /** The engine made by the last init, or null before init. */
  public static DownloadEngine getInstance() {
    return instance;
  }

  public File getDownloadDir() {
    return downloadDir;
  }

  public void addListener(DownloadListenerAdapter listener) {
    listeners.add(listener);
  }

  /** Queues the task on the background thread. */
  public void start(final DownloadTask task) {
    executor.execute(() -> run(task));
  }

  private void run(DownloadTask task) {
    for (DownloadListenerAdapter l : listeners) {
      l.onStarted(task);
    }
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
      int contentLength = conn.getContentLength();
      File target = new File(task.getTargetFilePath());
      File parent = target.getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      try (InputStream in = conn.getInputStream();
          OutputStream out = new FileOutputStream(target)) {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
          task.addSoFarBytes(n);
          for (DownloadListenerAdapter l : listeners) {
            l.onProgress(task, task.getSmallFileSoFarBytes(), contentLength);
          }
        }
      }
      for (DownloadListenerAdapter l : listeners) {
        l.onCompleted(task);
      }
    } catch (IOException e) {
      for (DownloadListenerAdapter l : listeners) {
        l.onError(task, e);
      }
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
