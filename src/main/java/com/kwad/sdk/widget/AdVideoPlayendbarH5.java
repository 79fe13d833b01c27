/*
 * Text-only end bar for landing-page ads. setTemplateData shows the first ad's description, and
 * the bar sets no click listener of its own, so a click does whatever the hosting page attaches.
 */
package com.kwad.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.kwad.sdk.protocol.model.AdTemplateSsp;

/**
 * End bar of a landing-page ad: shows the ad's description; the page handles its click.
 */
public class AdVideoPlayendbarH5 extends TextView {

  public AdVideoPlayendbarH5(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setTemplateData(AdTemplateSsp template) {
    setText(template.getDefaultAdInfo().adBaseInfo.adDescription);
  }
}
