// Stand-in for ExoMedia (com.devbrackets.android:exomedia, not served by any registry): the members the
// player calls, handing on to Android's own MediaPlayer and VideoView.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

public class EMAudioPlayer {
    private MediaPlayer mPlayer = new MediaPlayer();
    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;

    /**
     * This stub ignores the context and creates a plain MediaPlayer, which gets a context only in
     * setDataSource; ExoMedia instead uses the context to build the player it delegates to.
     */
    public EMAudioPlayer(Context context) {
        listen();
    }

    private void listen() {
        mPlayer.setOnPreparedListener(mp -> {
            if (mOnPrepared != null) mOnPrepared.onPrepared();
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletion != null) mOnCompletion.onCompletion();
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> mOnError != null && mOnError.onError());
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnError = listener;
    }

    /** An unreadable source is told as an error, as ExoMedia does. */
    public void setDataSource(Context context, Uri uri) {
        try {
            mPlayer.setDataSource(context, uri);
        } catch (IOException | RuntimeException e) {
            if (mOnError != null) mOnError.onError();
        }
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    public void prepareAsync() {
        try {
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            if (mOnError != null) mOnError.onError();
        }
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    public void reset() {
        mPlayer.reset();
    }

    /** Stops and frees the player; a new one is ready for the next source. */
    public void stopPlayback() {
        mPlayer.release();
        mPlayer = new MediaPlayer();
        listen();
    }
}
