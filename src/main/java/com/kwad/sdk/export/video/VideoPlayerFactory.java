/*
 * Creates a VideoPlayer that renders into the supplied TextureView.
 */
package com.kwad.sdk.export.video;

import android.view.TextureView;

public interface VideoPlayerFactory {

  VideoPlayer createPlayer(TextureView textureView);

}
