/*
 * Adapts an ExoMedia EMVideoView to the app's VideoView interface, so callers drive playback
 * through one API whatever player sits behind it. The constructor registers this object as the
 * view's prepared, error and completion listener. Those three callbacks are relayed to the
 * VideoViewListener set through setListener, when one is set. setVideoSource picks a
 * stream-specific render builder from the URI before handing it to the view. The view is told not
 * to release itself on detach, so release must be called to free the player.
 */
package hk.norlelor.look_core.ui.custom.video.impl.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.devbrackets.android.exomedia.core.builder.DashRenderBuilder;
import com.devbrackets.android.exomedia.core.builder.HlsRenderBuilder;
import com.devbrackets.android.exomedia.core.builder.RenderBuilder;
import com.devbrackets.android.exomedia.core.builder.SmoothStreamRenderBuilder;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.type.MediaSourceType;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.devbrackets.android.exomedia.util.MediaSourceUtil;

import hk.norlelor.look_core.ui.custom.video.VideoView;
import hk.norlelor.look_core.ui.custom.video.VideoViewListener;
import hk.norlelor.look_core.ui.custom.video.data.VIDEO_ERR;
import hk.norlelor.look_core.ui.custom.video.data.VideoSource;

public class ExoVideoView implements VideoView, OnPreparedListener, OnErrorListener, OnCompletionListener {
    public static final String TAG = "ExoVideoView";

    //region -------------------- Fields --------------------------------------------------------------

    private final EMVideoView mView;
    private VideoViewListener mListener;

    //endregion

    //region -------------------- Init ----------------------------------------------------------------

    public ExoVideoView(Context context) {
        mView = new EMVideoView(context);
        mView.setOnErrorListener(this);
        mView.setOnPreparedListener(this);
        mView.setOnCompletionListener(this);
        // With this off, removing the view from its window does not free the player, so the view
        // can be reattached; release() is the only place it is freed here.
        mView.setReleaseOnDetachFromWindow(false);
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
        mView.reset();
    }

    @Override
    public void setVideoSource(VideoSource source) {
        mView.setVideoURI(source.mURI, getRendererBuilder(source.mURI));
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
        // Maps to the same start() call as start() below; there is no separate resume call on this
        // path.
        mView.start();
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
        // Mute maps to volume 0 and unmute to 1f, full volume; an earlier custom volume is not
        // restored on unmute.
        setVolume(val ? 0 : 1f);
    }

    @Override
    public void setVolume(float value) {
        mView.setVolume(value);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void release() {
        // The release runs on a new thread, so this call returns at once and the player may still
        // be releasing after it returns.
        new Thread(mView::release).start();
    }

    @Override
    public void onCompletion() {
        if (mListener != null) {
            mListener.onCompletion();
        }
    }

    @Override
    public boolean onError() {
        if (mListener != null) {
            // The callback carries no error detail here, so every error is reported as UNKNOWN.
            mListener.onError(VIDEO_ERR.UNKNOWN);
        }
        // Returns true to the view whether or not a listener is set.
        return true;
    }

    @Override
    public void onPrepared() {
        if (mListener != null) {
            mListener.onPrepared();
        }
    }

    //endregion

    //region -------------------- Utils ---------------------------------------------------------------------------

    private RenderBuilder getRendererBuilder(Uri uri) {
        // Chooses a render builder from the stream type MediaSourceUtil infers from the URI: HLS,
        // DASH and Smooth Streaming get their own builders, and anything else, including a URI
        // that cannot be classified, gets the plain RenderBuilder.
        MediaSourceType type;

        try {
            type = MediaSourceUtil.getType(uri);
        } catch (Throwable e) {
            type = MediaSourceType.UNKNOWN;
        }

        // User agent given to every builder; it combines the library label with the device's
        // Android release and model from Build.
        String userAgent = String.format("EMVideoView %s / Android %s / %s", "3.0.5 (30500)", Build.VERSION.RELEASE, Build.MODEL);
        RenderBuilder builder;

        switch (type) {
            case HLS:
                // Each builder gets the application context taken from the view, not the view's
                // own context.
                builder = new HlsRenderBuilder(mView.getContext().getApplicationContext(), userAgent, uri.toString());
                break;

            case DASH:
                builder = new DashRenderBuilder(mView.getContext().getApplicationContext(), userAgent, uri.toString());
                break;

            case SMOOTH_STREAM:
                builder = new SmoothStreamRenderBuilder(mView.getContext().getApplicationContext(), userAgent, uri.toString());
                break;

            default:
                builder = new RenderBuilder(mView.getContext().getApplicationContext(), userAgent, uri.toString());
                break;

        }

        return builder;
    }

    //endregion
}
