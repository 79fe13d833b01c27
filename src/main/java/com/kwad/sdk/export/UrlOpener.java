/*
 * Declares one operation that opens a URL string using a given Context.
 */
package com.kwad.sdk.export;

import android.content.Context;

public interface UrlOpener {

  void openUrl(Context context, String urlString);

}
