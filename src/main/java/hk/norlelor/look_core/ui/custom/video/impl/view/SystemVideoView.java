/*
 * Adapts the platform android.widget.VideoView to the app's VideoView interface. The MediaPlayer
 * the widget passes to onPrepared is kept in mMediaPlayer, and volume changes, display detaching
 * and release all go through it. Completion, error and release drop it again, so those operations
 * do nothing until the next prepare. Callbacks are relayed to the VideoViewListener set through
 * setListener, with the platform error code mapped to a VIDEO_ERR.
 */
package hk.norlelor.look_core.ui.custom.video.impl.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import hk.norlelor.look_core.ui.custom.video.VideoView;
import hk.norlelor.look_core.ui.custom.video.VideoViewListener;
import hk.norlelor.look_core.ui.custom.video.data.VIDEO_ERR;
import hk.norlelor.look_core.ui.custom.video.data.VideoSource;

public class SystemVideoView implements VideoView, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public static final String TAG = "SystemVideoView";

    //region -------------------- Fields --------------------------------------------------------------

    private final android.widget.VideoView mView;
    /**
     * Whether the player's display is detached before reset on completion; the constructor
     * argument always overrides this default.
     */
    private boolean mSaveLastFrame = true;
    /**
     * Non-null only between onPrepared and the next completion, error or release.
     */
    private MediaPlayer mMediaPlayer;
    private VideoViewListener mListener;

    //endregion

    //region -------------------- Init ----------------------------------------------------------------

    public SystemVideoView(Context context, boolean saveLastFrame) {
        mView = new android.widget.VideoView(context);
        mView.setOnErrorListener(this);
        mView.setOnPreparedListener(this);
        mView.setOnCompletionListener(this);
        mSaveLastFrame = saveLastFrame;
    }

    //endregion

    //region -------------------- Implementation --------------------------------------------------------------------

    @Override
    public void setListener(VideoViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isPlaying() {
        return mView.isPlaying();
    }

    @Override
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // When a player is prepared, it is detached from its display before the widget stops
            // playback.
            mMediaPlayer.setDisplay(null);
        }
        mView.stopPlayback();
    }

    @Override
    public void setVideoSource(VideoSource source) {
        mView.setVideoURI(source.mURI);
    }

    @Override
    public void seekTo(int msec) {
       mView.seekTo(msec);
    }

    @Override
    public void pause() {
        mView.pause();
    }

    @Override
    public void resume() {
        // Uses the widget's own resume(), not start().
        mView.resume();
    }

    @Override
    public void start() {
        mView.start();
    }

    @Override
    public int getCurrentPosition() {
        return mView.getCurrentPosition();
    }

    @Override
    public void setMute(boolean val) {
        setVolume(val ? 0 : 1f);
    }

    @Override
    public void setVolume(float value) {
        try {
            // Volume is applied only to a prepared player. Calls made before
            // onPrepared are dropped, and player errors are swallowed.
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(value, value);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void release() {
        // Only the prepared player is released, and only once because the field is cleared; the
        // widget itself is left as it is.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When set, the display is detached before the reset, so the reset player no longer draws
        // to the surface.
        if (mSaveLastFrame) {
            mp.setDisplay(null);
        }

        mp.reset();
        mMediaPlayer = null;
        if (mListener != null) {
            mListener.onCompletion();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        mMediaPlayer = null;
        if (mListener != null) {
            // Only MEDIA_ERROR_SERVER_DIED gets its own code; every other value of what, whatever
            // extra holds, becomes UNKNOWN.
            mListener.onError(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? VIDEO_ERR.MEDIA_SERVER_DIED : VIDEO_ERR.UNKNOWN);
        }
        // Returning true tells MediaPlayer the error was handled, so the completion listener is
        // not called after an error.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mMediaPlayer = mp;
        if (mListener != null) {
            mListener.onPrepared();
        }
    }

    //endregion

}
