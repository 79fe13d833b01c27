/*
 * Wraps one ad template as an IInteractionAd, and setAdTemplate must come first. parseData then
 * asks ResourceCache for the first video material and its cover, and isAdEnable reports whether
 * that video's cached file exists. showInteractionAd starts KsVideoAdActivity with the template
 * and the listener. Every method dereferences the template and its first AdInfo, so calling one
 * before setAdTemplate, or with an empty adInfo list, throws.
 */
package com.kwad.sdk.interaction;

import android.app.Activity;

import com.kwad.sdk.cache.resource.ResourceCache;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.page.KsVideoAdActivity;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

import java.io.File;

/**
 * An interaction ad: one template whose media parseData caches before the video page shows it.
 */
public class AdInteractionData implements IInteractionAd {

  private AdTemplateSsp template;
  private AdInteractionListener listener;

  public void setAdTemplate(AdTemplateSsp template) {
    this.template = template;
  }

  /**
   * Blocks while the video and its cover download, so it runs on a worker thread.
   */
  public void parseData() {
    AdInfo.AdMaterialInfo material = template.getDefaultAdInfo().adMaterialInfo;
    AdInfo.AdMaterialInfo.MaterialFeature video = material.getVideoMaterial();
    // A template with no video material downloads nothing, and the cover is fetched only when a
    // video exists, because getDefaultImg reads it from that same video.
    if (video != null) {
      ResourceCache.getInstance().download(video.materialUrl);
      ResourceCache.getInstance().download(material.getDefaultImg());
    }
  }

  @Override
  public boolean isAdEnable() {
    AdInfo.AdMaterialInfo.MaterialFeature video =
        template.getDefaultAdInfo().adMaterialInfo.getVideoMaterial();
    // False until the video file is cached, and a template without a video is never enabled.
    File file = video == null ? null : ResourceCache.getInstance().getCachedFile(video.materialUrl);
    return file != null && file.exists();
  }

  @Override
  public void setAdInteractionListener(AdInteractionListener adListener) {
    listener = adListener;
  }

  @Override
  public void showInteractionAd(Activity activity) {
    // Portrait is the default orientation.
    showInteractionAd(activity, true);
  }

  @Override
  public void showInteractionAd(Activity activity, boolean isPortrait) {
    activity.startActivity(KsVideoAdActivity.createIntent(activity, template, listener, isPortrait));
  }
}
