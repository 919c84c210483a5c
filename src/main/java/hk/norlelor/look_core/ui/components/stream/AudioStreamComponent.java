/*
 * Plays an audio stream from the current content item's path and shows a white icon screen unless
 * the settings ask for no UI. A full update starts or restarts playback, which prepares
 * asynchronously and only starts in onPrepared. detach either pauses and remembers the position,
 * or stops and resets the player, and attach resumes only after such a pause. Completion ends the
 * item and errors report a failure, each after resetting the player. Mute and no-UI settings are
 * applied again whenever playback starts, resumes or the settings change.
 */
package hk.norlelor.look_core.ui.components.stream;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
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
import hk.norlelor.look_core.utils.TLog;

import java.util.Objects;

import look.model.ContentSettingsAudio;

/**
 * AudioStreamComponent
 */
public class AudioStreamComponent extends BaseComponent implements OnPreparedListener, OnErrorListener, OnCompletionListener
{

    private static final String TAG = "AudioStreamComponent";

    /**
     * Created on the first startPlayback and reused for later items, so it stays null until then;
     * most paths check for null before touching it.
     */
    private EMAudioPlayer mPlayer;

    /**
     * Set together with mPausePosition in pausePlayback; resumePlayback acts only while this is
     * true and then clears both, so attach without an earlier pause does nothing.
     */
    private boolean mPaused;
    private int mPausePosition;
    private ImageView mIcon;

    public AudioStreamComponent(Context context)
    {
        super(context);
        init(context);
    }

    public AudioStreamComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AudioStreamComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout goes into the container that BaseComponent provides; requireNonNull throws if
        // the inflater service is not available.
        Objects.requireNonNull(inflater).inflate(R.layout.component_audio, mComponentContainer);

        mIcon = findViewById(R.id.id_image_view);

        setBackgroundColor(Color.WHITE);
    }

    @Override
    public void attach()
    {
        resumePlayback();
    }

    @Override
    public void detach(boolean stopped)
    {
        super.detach(stopped);

        // A stop resets the player so the next update begins from a fresh data source, while any
        // other detach only pauses so that attach can continue from the same point.
        if(stopped)
            stopPlayback(true);
        else
            pausePlayback();
    }

    private boolean isMuted()
    {
        if(mData != null)
        {
            // The cast expects audio content to carry ContentSettingsAudio; any other settings
            // type throws ClassCastException.
            return ((ContentSettingsAudio)mData.getSettings()).isMute();
        }
        return false;
    }

    private boolean isNoUI()
    {
        if(mData != null)
        {
            return ((ContentSettingsAudio)mData.getSettings()).getNoUI();
        }
        return false;
    }

    private void startPlayback(String path)
    {
        Context context = CoreApplication.getContext();
        if(mPlayer == null)
            mPlayer = new EMAudioPlayer(context);

        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);

        mPlayer.setDataSource(CoreApplication.getContext(), Uri.parse(path));
        // The skip is truncated to whole units before being multiplied by 1000, so a skip of 12
        // seeks to 12000 ms.
        mPlayer.seekTo((int)mData.getSkip() * 1000);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Preparation is asynchronous, so playback begins in onPrepared rather than here.
        mPlayer.prepareAsync();
    }

    private void stopPlayback(boolean reset)
    {
        if(mPlayer!= null)
        {
            if(reset)
                mPlayer.reset();
            mPlayer.stopPlayback();
        }
    }

    private void pausePlayback()
    {
        if (mPlayer != null && mPlayer.isPlaying())
        {
            mPlayer.pause();
            mPaused = true;
            // The position is read after pausing; resumePlayback seeks back to exactly this point.
            mPausePosition = mPlayer.getCurrentPosition();
        }
    }

    private void resumePlayback()
    {
        if (mPlayer != null && mPaused)
        {
            mPlayer.seekTo(mPausePosition);
            // Settings are applied before start so that volume and icon visibility match the
            // current data.
            applySettings();
            mPlayer.start();

            mPaused = false;
            mPausePosition = 0;
        }
    }

    @Override
    protected void update(boolean settingsOnly)
    {
        if(mData != null)
        {
            TLog.d(TAG, "update()" + ((mPlayer != null && mPlayer.isPlaying()) ? " -> audio is playing" : ""));
            // An existing player gets the current settings even on a full update, so volume and
            // icon follow the new data at once.
            if(mPlayer != null)
                applySettings();
            if(!settingsOnly)
            {
                // A playing player is stopped without a reset before the new path loads;
                // startPlayback then sets the new data source on the same instance.
                if(mPlayer != null && mPlayer.isPlaying())
                    stopPlayback(false);

                // A null path reports failure at once instead of starting the player.
                if(mData.getPath() != null)
                    startPlayback(mData.getPath());
                else
                    failed(false);
            }
        }
    }

    @Override
    public void onPrepared()
    {
        if(mPlayer != null)
        {
            // Volume is set before start, so a muted item does not play any sound.
            applySettings();
            mPlayer.start();
        }
    }

    @Override
    public void onCompletion()
    {
        TLog.d(TAG, "onCompletion()");
        // The player is reset before end() so that a later update starts from a clean state.
        stopPlayback(true);
        end();
    }

    @Override
    public boolean onError()
    {
        TLog.dt(TAG, "onError()");
        stopPlayback(true);
        failed(false);
        // Returning true tells the player that the error has been handled here.
        return true;
    }

    private void applySettings()
    {
        // Volume is either fully off or fully on for both channels; no partial levels are used.
        if(isMuted())
            mPlayer.setVolume(0,0);
        else
            mPlayer.setVolume(1,1);

        // With no UI the icon is removed from the layout and the background turns transparent;
        // otherwise the white screen from init comes back.
        if (isNoUI())
        {
            mIcon.setVisibility(View.GONE);
            setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            mIcon.setVisibility(View.VISIBLE);
            setBackgroundColor(Color.WHITE);
        }
    }

}
