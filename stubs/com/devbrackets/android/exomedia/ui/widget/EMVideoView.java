// Stand-in for ExoMedia (com.devbrackets.android:exomedia, not served by any registry): the members the
// player calls, handing on to Android's own MediaPlayer and VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.core.builder.RenderBuilder;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class EMVideoView extends FrameLayout {
    private final VideoView mVideoView;
    private MediaPlayer mPlayer;
    private float mVolume = 1f;

    public EMVideoView(Context context) {
        super(context);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mVideoView.setOnPreparedListener(mp -> {
            mPlayer = mp;
            mp.setVolume(mVolume, mVolume);
            listener.onPrepared();
        });
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mVideoView.setOnCompletionListener(mp -> listener.onCompletion());
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mVideoView.setOnErrorListener((mp, what, extra) -> listener.onError());
    }

    /**
     * Does nothing in this stub, unlike ExoMedia, which releases the player when the view leaves
     * its window if this is true.
     */
    public void setReleaseOnDetachFromWindow(boolean release) {
    }

    /**
     * The builder is ignored here, unlike ExoMedia, which plays through the renderers it builds.
     */
    public void setVideoURI(Uri uri, RenderBuilder builder) {
        mVideoView.setVideoURI(uri);
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void seekTo(int msec) {
        mVideoView.seekTo(msec);
    }

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public void setVolume(float volume) {
        mVolume = volume;
        if (mPlayer != null) mPlayer.setVolume(volume, volume);
    }

    public void reset() {
        mVideoView.stopPlayback();
        mPlayer = null;
    }

    public void release() {
        reset();
    }
}
