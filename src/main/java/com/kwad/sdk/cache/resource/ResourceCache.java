/*
 * Keeps ad media in the app's cache dir, one file per URL named by the URL's md5, so the same URL
 * always maps to the same file. download blocks while fetching through OkHttpRequests into a temp
 * file and renames it into place. Calls need KsAdSDK.init first for the context.
 */
package com.kwad.sdk.cache.resource;

import android.text.TextUtils;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.network.OkHttpRequests;
import com.kwad.sdk.util.DigestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Ad media cached in the app's cache dir, one file per URL named by the URL's md5.
 */
public class ResourceCache {

  private static final ResourceCache instance = new ResourceCache();

  public static ResourceCache getInstance() {
    return instance;
  }

  public File getCachedFile(String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    // Named by md5, so a URL's file can be found again without any index.
    return new File(KsAdSDK.getContext().getCacheDir(), DigestUtil.md5(url));
  }

  /**
   * Blocks until the url is in the cache; returns whether it is.
   */
  public boolean download(String url) {
    File file = getCachedFile(url);
    if (file == null) {
      return false;
    }
    // An existing file counts as cached, with no size or content check.
    if (file.exists()) {
      return true;
    }
    // Writing to a .tmp file and renaming on success means a failed download never sits under the
    // cached name.
    File temp = new File(file.getPath() + ".tmp");
    try (Response response = OkHttpRequests.fetch(url, null)) {
      // A null response or a non-2xx status fails without creating the final file.
      if (response == null || !response.isSuccessful()) {
        return false;
      }
      try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
        }
      }
      // The rename's own result is returned, so a failed rename counts as not cached.
      return temp.renameTo(file);
    } catch (IOException e) {
      // Drops the partial temp file on a read or write failure.
      temp.delete();
      return false;
    }
  }
}
