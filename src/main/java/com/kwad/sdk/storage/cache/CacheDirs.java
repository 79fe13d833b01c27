/*
 * Resolves the app-specific external Downloads folder, calling mkdirs, which does nothing when the
 * folder already exists.
 */
package com.kwad.sdk.storage.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirs {

  /**
   * The app's dir for downloaded APKs, created when missing.
   */
  public static File getDownloadDir(Context context) {
    File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    dir.mkdirs();
    return dir;
  }
}
