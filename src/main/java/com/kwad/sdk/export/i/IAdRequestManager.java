/*
 * Requests ads for an AdScene: loadAd reports plain templates and loadInteractionAd reports
 * interaction ads, each through its own listener with a result code, a message and a list.
 */
package com.kwad.sdk.export.i;

import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

import java.util.List;

public interface IAdRequestManager {

  void loadAd(AdScene scene, AdListener listener);

  void loadInteractionAd(AdScene scene, InteractionAdListener listener);

  interface AdListener {
    void onAdLoad(int result, String msg, List<AdTemplateSsp> list);
  }

  interface InteractionAdListener {
    void onInteractionAdLoad(int result, String msg, List<IInteractionAd> list);
  }
}
