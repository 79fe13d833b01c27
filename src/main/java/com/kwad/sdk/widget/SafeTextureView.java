/*
 * TextureView subclass with only the layout-inflation constructor, so it can be declared in XML
 * but not created from code with a context alone.
 */
package com.kwad.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView the ad video plays on.
 */
public class SafeTextureView extends TextureView {

  public SafeTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
