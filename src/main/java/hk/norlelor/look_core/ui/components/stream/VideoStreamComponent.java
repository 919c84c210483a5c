/*
 * Plays a video stream through a VideoHelper that is chosen by the app's stream implementation
 * setting. A full update stops any current playback, shows the progress bar and starts the new
 * source, and the bar is hidden once the helper reports it prepared. A settings-only update just
 * changes mute. detach pauses, or fully stops and clears the helper, and attach asks the helper to
 * resume. Any error stops playback and reports failure.
 */
package hk.norlelor.look_core.ui.components.stream;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.common.BaseComponent;
import hk.norlelor.look_core.ui.custom.video.VideoFactory;
import hk.norlelor.look_core.ui.custom.video.VideoHelper;
import hk.norlelor.look_core.ui.custom.video.VideoListener;
import hk.norlelor.look_core.ui.custom.video.data.VIDEO_ERR;
import hk.norlelor.look_core.ui.custom.video.data.VideoSource;

import look.model.ContentSettingsVideo;
import look.model.VideoImplType;

/**
 * VideoStreamComponent
 */
public class VideoStreamComponent extends BaseComponent implements VideoListener
{

    private VideoHelper mHelper;

    public VideoStreamComponent(Context context)
    {
        super(context);
        init();
    }

    public VideoStreamComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public VideoStreamComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // Only VIDEO_EXO selects the EXO helper; every other configured value falls back to
        // SYSTEM.
        VideoFactory.VIDEO_IMPL_TYPE pVideoImplType = CoreApplication.getAppConfigData().videoStreamImpl.equals(VideoImplType.VIDEO_EXO) ? VideoFactory.VIDEO_IMPL_TYPE.EXO : VideoFactory.VIDEO_IMPL_TYPE.SYSTEM;
        // The helper receives the component container and the app's save-last-frame flag.
        mHelper = VideoFactory.getHelper(VideoFactory.VIDEO_TYPE.STREAM, pVideoImplType, CoreApplication.getAppConfigData().videoSaveLastFrame, mComponentContainer);
        mHelper.setListener(this);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void attach()
    {
        mHelper.resumePlayback();
    }

    @Override
    public void detach(boolean stopped)
    {
        super.detach(stopped);

        if(stopped)
        {
            // A full stop also clears the helper, while a pause keeps its state so attach can
            // resume.
            mHelper.stopPlayback();
            mHelper.clear();
        }
        else
            mHelper.pausePlayback();
    }

    private boolean isMuted()
    {
        if(mData != null)
        {
            return ((ContentSettingsVideo)mData.getSettings()).isMute();
        }
        return false;
    }

    @Override
    protected void update(boolean settingsOnly)
    {
        if(!settingsOnly)
        {
            mHelper.stopPlayback();
            // Shown before the new source starts and hidden again in onPrepared.
            showProgressBar(true, true);

            // The path is parsed straight into a URI.
            VideoSource pVideoSource = new VideoSource(Uri.parse(mData.getPath()));

            // Mute, skip and duration from the item are all handed to the helper in one call.
            mHelper.startPlayback(pVideoSource, isMuted(), mData.getSkip(), mData.getDuration());
        }
        else
            mHelper.setMute(isMuted());
    }

    @Override
    public void onPrepared(VideoSource pSource)
    {
        showProgressBar(false);
    }

    @Override
    public void onCompletion(VideoSource pSource)
    {
    }

    @Override
    public void onError(VideoSource pSource, VIDEO_ERR pErr)
    {
        mHelper.stopPlayback();
        failed(false);
    }

}
