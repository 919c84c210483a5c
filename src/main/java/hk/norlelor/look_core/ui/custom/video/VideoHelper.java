package hk.norlelor.look_core.ui.custom.video;

import hk.norlelor.look_core.ui.custom.video.data.VideoSource;

public interface VideoHelper {

  void setListener(VideoListener videoListener);

  VIDEO_STATE getState();

  /**
   * BaseVideoHelper multiplies skipSec and duration by 1000, so both are taken as seconds.
   */
  void startPlayback(VideoSource videoSource, boolean mute, long skipSec, long duration);
  void resumePlayback();
  void pausePlayback();
  void stopPlayback();

  void setMute(boolean mute);

  void clear();

  void controlDuration(boolean enable);
  boolean isControlDuration();

  VideoSource getSource();

  long getTimeToEnd();
}
