/*
 * Drives one VideoView placed full-size in a container and turns its raw events into VideoListener
 * callbacks tagged with the current source. startPlayback sets the source and seeks, and the
 * view's onPrepared callback then starts it and applies the mute flag. When controlDuration(true)
 * was called before a start or resume, a MediaDurationTask ends playback once the
 * skip-plus-duration window has passed, and onDurationTaskEnd re-arms it if the video is still
 * behind. Pausing stores the position so resuming can seek back to it.
 */
package hk.norlelor.look_core.ui.custom.video.impl;

import android.view.Gravity;
import android.widget.FrameLayout;

import hk.norlelor.look_core.ui.custom.video.VIDEO_STATE;
import hk.norlelor.look_core.ui.custom.video.VideoHelper;
import hk.norlelor.look_core.ui.custom.video.VideoListener;
import hk.norlelor.look_core.ui.custom.video.VideoView;
import hk.norlelor.look_core.ui.custom.video.VideoViewListener;
import hk.norlelor.look_core.ui.custom.video.data.VIDEO_ERR;
import hk.norlelor.look_core.ui.custom.video.data.VideoSource;

public abstract class BaseVideoHelper implements VideoHelper, VideoViewListener, MediaDurationTask.Listener {

  protected final FrameLayout mContainer;

  protected VIDEO_STATE mState = VIDEO_STATE.ST_STOP;
  protected VideoListener mListener;
  protected VideoView mVideoView;
  protected VideoSource mCurrentSource;

  /**
   * Read only when a timer is started, so changing it has no effect on a timer already running.
   */
  protected boolean mWaitForFinish;
  protected MediaDurationTask mVideoDurationTask;

  protected boolean mMute;
  protected long mSkip;
  protected long mDuration;
  /**
   * End of the play window in milliseconds, e.g. skip 5 and duration 10 give 15000.
   */
  protected long mFinishDurationMSec;

  protected boolean mPaused;
  protected int mPausePosition;

  public BaseVideoHelper(FrameLayout container, VideoView videoView){
    mContainer = container;
    mVideoView = videoView;

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;
    mVideoView.getView().setLayoutParams(params);

    // The view stays a child of the container until clear removes it.
    mContainer.addView(mVideoView.getView());
    mVideoView.setListener(this);
  }

  @Override
  public void setListener(VideoListener videoListener) {
    mListener = videoListener;
  }

  @Override
  public VIDEO_STATE getState() {
    return mState;
  }

  @Override
  public void startPlayback(VideoSource videoSource, boolean mute, long skipSec, long duration) {
    mState = VIDEO_STATE.ST_PLAY;
    mPaused = false;
    mPausePosition = 0;
    mCurrentSource = videoSource;
    mDuration = duration;
    mMute = mute;

    mSkip = skipSec;
    mFinishDurationMSec = skipSec + duration;
    mFinishDurationMSec *= 1000;

    mVideoView.setVideoSource(videoSource);
    // The view is not started here; onPrepared starts it once the source is ready.
    mVideoView.seekTo((int)mSkip * 1000);
    startDurationTask(mFinishDurationMSec);
  }

  @Override
  public void resumePlayback() {
    if (mPaused) {
      mState = VIDEO_STATE.ST_PLAY;
      mVideoView.seekTo(mPausePosition);
      mVideoView.start();
      mVideoView.setMute(mMute);
      // Remaining time is mDuration seconds minus the saved position, e.g. 10 s with a pause at
      // 4000 ms re-arms the timer with 6000 ms.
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
      mState = VIDEO_STATE.ST_PAUSE;
      mVideoView.pause();
      stopDurationTask();
      mPaused = true;
      // The position is read after pausing so resume can seek back to it.
      mPausePosition = mVideoView.getCurrentPosition();
    }
  }

  @Override
  public void stopPlayback() {
    stopDurationTask();
    mState = VIDEO_STATE.ST_STOP;
    mPaused = false;
    mPausePosition = 0;
    // The view is told to stop only while playing; state and pause data are reset either way.
    if (mVideoView.isPlaying()) {
      mVideoView.stopPlayback();
    }
  }

  @Override
  public void setMute(boolean mute) {
    mMute = mute;
    mVideoView.setMute(mute);
  }

  @Override
  public void controlDuration(boolean enable) {
    mWaitForFinish = enable;
  }

  @Override
  public boolean isControlDuration() {
    return mWaitForFinish;
  }

  @Override
  public void clear() {
    stopDurationTask();
    try {
      mContainer.removeView(mVideoView.getView());
      mVideoView.release();
    } catch (Exception e) {
    }
  }

  @Override
  public VideoSource getSource() {
    return mCurrentSource;
  }

  @Override
  public long getTimeToEnd() {
    // E.g. a window ending at 15000 with the view at 12000 gives 3000 ms; the result turns
    // negative once playback passes the window.
    return mFinishDurationMSec - mVideoView.getCurrentPosition();
  }

  @Override
  public void onError(VIDEO_ERR err) {
    stopDurationTask();
    mState = VIDEO_STATE.ST_STOP;
    if (mListener != null) {
      mListener.onError(mCurrentSource, err);
    }
  }

  @Override
  public void onCompletion() {
    stopDurationTask();
    mState = VIDEO_STATE.ST_STOP;
    if (mListener != null) {
      mListener.onCompletion(mCurrentSource);
    }
  }

  @Override
  public void onPrepared() {
    mVideoView.start();
    // Mute is applied after start because startPlayback only records it.
    mVideoView.setMute(mMute);
    if (mListener != null) {
      mListener.onPrepared(mCurrentSource);
    }
  }

  protected void startDurationTask(long duration) {
    // Any earlier timer is cancelled first, so at most one runs; none starts while mWaitForFinish
    // is false.
    stopDurationTask();
    if (mWaitForFinish) {

      mVideoDurationTask = new MediaDurationTask(duration);
      mVideoDurationTask.setListener(this);
      mVideoDurationTask.executeAsync();
    }
  }

  protected void stopDurationTask() {
    if (mVideoDurationTask != null) {
      mVideoDurationTask.stop();
      mVideoDurationTask.setListener(null);
      mVideoDurationTask = null;
    }
  }

  protected void stopCallbackByDuration() {
    mVideoView.stopPlayback();
    mState = VIDEO_STATE.ST_STOP;
    if (mListener != null) {
      mListener.onCompletion(mCurrentSource);
    }
  }

  /**
   * duration is the padded length the task slept. With skip 5 and length 10 the timer sleeps 18000
   * ms; at position 14500 the 500 ms left is under 1000, so playback stops, while at 10000 the
   * 5000 ms left re-arms a timer that sleeps 8000 ms.
   */
  @Override
  public void onDurationTaskEnd(long duration) {
    long currentPosition = mVideoView.getCurrentPosition();
    // A negative position is treated as already at the end.
    if (currentPosition < 0) {
      currentPosition = mFinishDurationMSec;
    }

    if (currentPosition == mFinishDurationMSec) {
      stopCallbackByDuration();
      return;
    }

    long callbackTime = mFinishDurationMSec - currentPosition;
    if (callbackTime <= 0) {
      stopCallbackByDuration();
      return;
    }

    if (callbackTime < 1000) {
      stopCallbackByDuration();
      return;
    }

    // When the time left equals the length just slept, playback stops instead of re-arming.
    if (callbackTime == duration) {
      stopCallbackByDuration();
      return;
    }

    startDurationTask(callbackTime);
  }
}
