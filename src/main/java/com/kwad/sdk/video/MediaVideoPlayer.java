/*
 * Plays a video source with one MediaPlayer onto a TextureView. The constructor attaches the
 * surface now or when the texture becomes available, and it wires the prepared, completion and
 * error callbacks to the PlayerListener. setDataSource starts asynchronous preparation. prepared
 * and playWhenPrepared carry the play intent across that gap, so resume and pause may be called in
 * any order before preparation ends. The MediaPlayer is created once per instance, so the object
 * cannot be reused after release.
 */
package com.kwad.sdk.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.kwad.sdk.export.video.VideoPlayer;

import java.io.IOException;

/**
 * The SDK's own VideoPlayer: a MediaPlayer drawing on the TextureView's surface once it exists.
 * resume() before the video is prepared starts playback when it is.
 */
public class MediaVideoPlayer implements VideoPlayer, TextureView.SurfaceTextureListener {

  private final MediaPlayer mediaPlayer = new MediaPlayer();
  private PlayerListener listener;
  private boolean prepared;
  private boolean playWhenPrepared;

  public MediaVideoPlayer(TextureView textureView) {
    textureView.setSurfaceTextureListener(this);
    // A surface that already exists fires no onSurfaceTextureAvailable, so it is attached here.
    if (textureView.isAvailable()) {
      mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
    }
    mediaPlayer.setOnPreparedListener(mp -> {
      prepared = true;
      if (listener != null) {
        listener.onPrepared(this);
      }
      // Calling resume and then pause before preparation leaves this false, so nothing starts;
      // resume alone starts playback here.
      if (playWhenPrepared) {
        mediaPlayer.start();
      }
    });
    mediaPlayer.setOnCompletionListener(mp -> {
      if (listener != null) {
        listener.onCompletion(this);
      }
    });
    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
      if (listener != null) {
        listener.onError(this, what, extra);
      }
      // Returning true marks the error as handled, so MediaPlayer does not also call the
      // completion listener.
      return true;
    });
  }

  @Override
  public void setListener(PlayerListener listener) {
    this.listener = listener;
  }

  @Override
  public void setDataSource(String sourcePath) {
    try {
      mediaPlayer.setDataSource(sourcePath);
      mediaPlayer.prepareAsync();
    } catch (IOException e) {
      if (listener != null) {
        // A failing setDataSource is reported through the same onError as runtime errors, with
        // what set to MEDIA_ERROR_UNKNOWN and extra set to MEDIA_ERROR_IO.
        listener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
      }
    }
  }

  @Override
  public void setLooping(boolean isLooping) {
    mediaPlayer.setLooping(isLooping);
  }

  @Override
  public void setMuted(boolean isMuted) {
    float volume = isMuted ? 0f : 1f;
    mediaPlayer.setVolume(volume, volume);
  }

  @Override
  public void resume() {
    if (prepared) {
      mediaPlayer.start();
    } else {
      playWhenPrepared = true;
    }
  }

  @Override
  public void pause() {
    playWhenPrepared = false;
    // The prepared guard keeps pause from being called before preparation, a state in which
    // MediaPlayer does not allow it.
    if (prepared && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  @Override
  public void release() {
    prepared = false;
    mediaPlayer.release();
  }

  @Override
  public int getVideoWidth() {
    return mediaPlayer.getVideoWidth();
  }

  @Override
  public int getVideoHeight() {
    return mediaPlayer.getVideoHeight();
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    mediaPlayer.setSurface(new Surface(surface));
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }
}
