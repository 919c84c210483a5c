/*
 * Stream helper that pauses and resumes like the base class but never changes mState, so getState
 * still reports ST_PLAY during a pause. On resume it applies mute before start, and the timer
 * restarts from mDuration seconds minus the saved position.
 */
package hk.norlelor.look_core.ui.custom.video.impl;

import android.widget.FrameLayout;

import hk.norlelor.look_core.ui.custom.video.VideoView;

public class VideoStreamHelper extends BaseVideoHelper {

  public VideoStreamHelper(FrameLayout container, VideoView videoView) {
    super(container, videoView);
  }

  @Override
  public void resumePlayback() {
    if (mPaused) {
      mVideoView.seekTo(mPausePosition);
      mVideoView.setMute(mMute);
      mVideoView.start();
      long duration = mDuration * 1000L;
      duration = duration - mPausePosition;
      startDurationTask(duration);

      mPaused = false;
      mPausePosition = 0;
    }
  }

  @Override
  public void pausePlayback() {
    if (mVideoView.isPlaying()) {
      mVideoView.pause();
      stopDurationTask();
      mPaused = true;
      mPausePosition = mVideoView.getCurrentPosition();
    }
  }
}
