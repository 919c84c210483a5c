/*
 * Plays one audio item from a local path with an ExoMedia audio player, and shows a white icon
 * screen unless the item's settings ask for no UI. For new data, update starts playback;
 * prepareAsync leads to onPrepared, which seeks past the skip seconds and starts the player.
 * Completion, error or the duration check then end the item through end or failed on the base
 * class. detach either pauses and records the position or fully resets, and attach resumes only
 * from a recorded pause. When the controller enables audio duration control, a MediaDurationTask
 * runs alongside playback, and when it ends, a position check decides whether to stop the item.
 */
package hk.norlelor.look_core.ui.components.audio;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.components.common.BaseComponent;
import hk.norlelor.look_core.ui.custom.video.impl.MediaDurationTask;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.Utils;

import java.util.Objects;

import look.model.ContentSettingsAudio;

public class AudioComponent extends BaseComponent implements OnPreparedListener, OnErrorListener, OnCompletionListener,
        MediaDurationTask.Listener {

    private static final String TAG = "AudioComponent";

    //duration control
    private boolean mControlDuration;
    /**
     * Null when duration control is off or after stopDurationTask; a new task is created on each
     * start rather than reused.
     */
    private MediaDurationTask mMediaDurationTask;
    /**
     * Remaining run time in ms when playback starts: total minus skip, e.g. a duration of 30 s
     * with a skip of 5 s gives 25000.
     */
    private long mCurrentDurationMSec;
    /**
     * Item duration in ms, used as the target in the position check of onDurationTaskEnd.
     */
    private long mTotalDurationMSec;

    //core
    private EMAudioPlayer mPlayer;
    /**
     * Set only by pausePlayback. resumePlayback acts only when it is true, and update treats a
     * paused player as active so that it gets stopped.
     */
    private boolean mPaused;
    /**
     * Player position in ms captured on pause and sought back to on resume; reset to 0 after
     * resuming and on new data.
     */
    private int mPausePosition;

    //ui
    private ImageView mIcon;

    public AudioComponent(Context context) {
        super(context);
        init(context);
    }

    public AudioComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The base class container already exists here, because the super constructor ran
        // BaseComponent.init first.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater).inflate(R.layout.component_audio, mComponentContainer);
        mIcon = findViewById(R.id.id_image_view);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void attach() {
        resumePlayback();
    }

    @Override
    public void detach(boolean removeLastFrame) {
        super.detach(removeLastFrame);
        if (removeLastFrame) {
            stopPlayback(true);
        } else {
            pausePlayback();
        }
    }

    @Override
    protected void update(boolean hasLastData) {
        if (mData != null) {
            TLog.d(TAG, "update()" + (mPlayer != null && mPlayer.isPlaying() ? " -> audio is playing" : ""));

            if (mPlayer != null) {
                applySettings();
            }

            if (!hasLastData) {
                // stop current player
                if (mPlayer != null && (mPlayer.isPlaying() || mPaused)) {
                    stopPlayback(true);
                }
                mPaused = false;
                mPausePosition = 0;

                // An empty path fails without a restart, so the adapter reports failure at once
                // instead of retrying.
                if (!mData.getPath().isEmpty()) {
                    startPlayback(mData.getPath());
                } else {
                    failed(false);
                }
            }
        }
    }

    private void startPlayback(String filePath) {
        Context context = CoreApplication.getContext();
        // The player is created once and reused across items; stopPlayback resets it instead of
        // discarding it.
        if (mPlayer == null) {
            mPlayer = new EMAudioPlayer(context);
        }

        //prepare
        mControlDuration = CoreApplication.getController().getFeatures().getControlAudioContentDuration();

        // Duration control is re-read from the controller features on every start. Duration and
        // skip are in seconds: duration 30 and skip 5 give a total of 30000 and a remaining 25000
        // ms, which becomes the length of the duration task.
        mTotalDurationMSec = mData.getDuration() * 1000L;
        mCurrentDurationMSec = mTotalDurationMSec - (mData.getSkip() * 1000L);

        //configure player
        mPlayer.setOnPreparedListener(this);
        // The listeners must be set before prepareAsync so that onPrepared, completion and error
        // all arrive at this component.
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setDataSource(CoreApplication.getContext(), Utils.getUriForPath(filePath));
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //start prepare player, when finished it will start playing
        mPlayer.prepareAsync();//will notify with "onPrepared()" when all set

        //start duration control
        startDurationTask(mCurrentDurationMSec);
    }

    /**
     * reset clears the data source before stopping, so the next startPlayback can set a new one;
     * every caller in this class passes true.
     */
    private void stopPlayback(boolean reset) {
        if (mPlayer != null) {
            if (reset) {
                mPlayer.reset();
            }
            mPlayer.stopPlayback();
        }
    }

    private void pausePlayback() {
        // Only a playing player is paused. If it has already ended or never started, nothing is
        // recorded and a later attach does nothing.
        if (mPlayer != null && mPlayer.isPlaying()) {
            //pause player
            mPlayer.pause();

            //remember pause position
            mPaused = true;
            mPausePosition = mPlayer.getCurrentPosition();
        }
    }

    private void resumePlayback() {
        // Restarts the duration task with total minus the pause position, e.g. 30000 total paused
        // at 12000 gives 18000 ms. Skip is not subtracted again because the position already
        // includes it.
        if (mPlayer != null && mPaused) {
            //set pause position
            seek(mPausePosition);

            //apply sound settings and volume
            if (isMuted()) {
                mPlayer.setVolume(0, 0);
            } else {
                mPlayer.setVolume(1, 1);
            }

            //apply settings for muted and noui
            applySettings();

            //start player
            mPlayer.start();

            //start duration control
            startDurationTask(mTotalDurationMSec - mPausePosition);

            // Clearing the pause state stops a second attach from seeking back and restarting
            // again.
            mPaused = false;
            mPausePosition = 0;
        }
    }

    //////////////////////////////
    /////  OnPreparedListener
    /////////////////////////////

    @Override
    public void onPrepared() {
        // Settings are applied before the start, so mute and no-UI hold from the first sound.
        if (mPlayer != null) {
            //apply sound settings and volume
            applySettings();

            //set skip position
            int skipInMSec = ((int) mData.getSkip()) * 1000;
            // The skip is cast to int seconds and then converted to ms, e.g. skip 5 seeks to 5000
            // before the first start.
            seek(skipInMSec);

            //start player
            mPlayer.start();
        }
    }

    ///////////////////////////////////
    /////   OnCompletionListener
    ///////////////////////////////////

    @Override
    public void onCompletion() {
        // The duration task is stopped and its listener cleared first, so it cannot also end the
        // item; then the player is reset for reuse.
        TLog.d(TAG, "onCompletion()");
        //media playing ends (without duration control)
        stopDurationTask();//stop duration control
        stopPlayback(true);
        end();//notify listener
    }

    //////////////////////////////////
    /////     OnErrorListener
    ///////////////////////////////////

    @Override
    public boolean onError() {
        // Same teardown as completion, but the adapter is told that the item failed instead of
        // being told that it ended.
        TLog.dt(TAG, "onError()");
        stopDurationTask();//stop duration control
        stopPlayback(true);
        failed(false);//report failure without restart
        return true;
    }

    ////////////////////////////
    /////       Settings
    ////////////////////////////

    /**
     * Apply sound settings and UI visibility.
     */
    private void applySettings() {
        // mPlayer must not be null here; both callers check it first. No UI hides the icon and
        // makes the background transparent.
        if (isMuted()) {
            mPlayer.setVolume(0, 0);
        } else {
            mPlayer.setVolume(1, 1);
        }

        if (isNoUI()) {
            mIcon.setVisibility(View.GONE);
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            setBackgroundColor(Color.WHITE);
        }
    }

    private boolean isMuted() {
        // Assumes the item's settings are ContentSettingsAudio; with no data this returns false.
        return (mData != null) && ((ContentSettingsAudio) mData.getSettings()).isMute();
    }

    private boolean isNoUI() {
        return (mData != null) && ((ContentSettingsAudio) mData.getSettings()).getNoUI();
    }

    ///////////////////////////////////
    ////     Duration Control
    ///////////////////////////////////

    protected void startDurationTask(long durMSec) {
        // Does nothing while control is off; otherwise any running task is stopped first, so only
        // one task calls back at a time.
        if (mControlDuration) {
            stopDurationTask();

            mMediaDurationTask = new MediaDurationTask(durMSec);
            mMediaDurationTask.setListener(this);
            mMediaDurationTask.executeAsync();
        }
    }

    private void seek(int skipInMSec) {
        // mPlayer must not be null; the position is in ms.
        mPlayer.seekTo(skipInMSec);
    }

    protected void stopDurationTask() {
        // The listener is cleared as well as the task being stopped, so the old task has no
        // listener left to call.
        if (mControlDuration && mMediaDurationTask != null) {
            mMediaDurationTask.stop();
            mMediaDurationTask.setListener(null);
            mMediaDurationTask = null;
        }
    }

    protected void stopCallbackByDuration() {
        // Ends the item on time rather than on player completion, resetting the player the same
        // way.
        stopPlayback(true);
        end();
    }

    @Override
    public void onDurationTaskEnd(long currentDurMSec) {
        // A position of 0 or less counts as the end. Otherwise the remaining time decides: 0 or
        // less, or under 1000 ms, ends the item; a remainder equal to the task's reported time
        // means the position did not move, so the item also ends; any other remainder starts a new
        // task for that time. Example: total 30000 and position 20000 give a remainder of 10000,
        // which ends the item if the task reports 10000 and otherwise runs a 10000 ms task.
        long currentPos = mPlayer.getCurrentPosition();

        if (currentPos <= 0) {
            currentPos = mTotalDurationMSec;
        }

        //total duration of audio reached
        if (currentPos == mTotalDurationMSec) {
            stopCallbackByDuration();
        } else {
            long diff = mTotalDurationMSec - currentPos;
            //prevent check with negative duration
            if (diff <= 0) {
                stopCallbackByDuration();
            }
            //prevent check when less than 1 sec
            else if (diff < 1000) {
                stopCallbackByDuration();
            }
            //check by difference, position did not move
            else if (diff == currentDurMSec) {
                stopCallbackByDuration();
            } else {
                startDurationTask(diff);
            }
        }
    }
}
