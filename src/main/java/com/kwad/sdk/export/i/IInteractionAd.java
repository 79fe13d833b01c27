/*
 * Interaction ad that can be shown in an Activity, optionally with a portrait flag, reports
 * whether it is enabled, and sends clicks, page dismissal and video start, end or error to a
 * listener.
 */
package com.kwad.sdk.export.i;

import android.app.Activity;

public interface IInteractionAd {

  void showInteractionAd(Activity activity);

  void showInteractionAd(Activity activity, boolean isPortrait);

  boolean isAdEnable();

  void setAdInteractionListener(AdInteractionListener adListener);

  interface AdInteractionListener {

    void onAdClicked();

    void onPageDismiss();

    void onVideoPlayStart();

    void onVideoPlayEnd();

    void onVideoPlayError(int what, int extra);
  }

}
