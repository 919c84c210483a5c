/*
 * Player view that a helper adds to its container and drives; positions and seek targets are in
 * milliseconds.
 */
package hk.norlelor.look_core.ui.custom.video;

import android.view.View;

import hk.norlelor.look_core.ui.custom.video.data.VideoSource;

public interface VideoView {

  View getView();

  void setListener(VideoViewListener videoViewListener);
  void setVideoSource(VideoSource videoSource);

  boolean isPlaying();
  int getCurrentPosition();
  void seekTo(int msec);

  void start();
  void pause();
  void resume();
  void stopPlayback();
  void release();

  void setVolume(float volume);
  void setMute(boolean mute);
}
