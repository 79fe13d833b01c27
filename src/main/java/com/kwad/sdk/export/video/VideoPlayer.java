/*
 * Player contract: set a source, looping and mute, then control playback with resume, pause and
 * release, while a listener receives prepared, progress percent, error codes and completion, each
 * with the player passed back.
 */
package com.kwad.sdk.export.video;

public interface VideoPlayer {

  void setListener(PlayerListener listener);

  void setDataSource(String sourcePath);

  void setLooping(boolean isLooping);

  void setMuted(boolean isMuted);

  void resume();

  void pause();

  void release();

  int getVideoWidth();

  int getVideoHeight();

  interface PlayerListener {

    void onPrepared(VideoPlayer player);

    void onProgress(VideoPlayer player, int percent);

    void onError(VideoPlayer player, int type, int extraCode);

    void onCompletion(VideoPlayer player);

  }


}
