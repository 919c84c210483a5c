/*
 * Plays the content item's video through a VideoHelper that is chosen by the app's video
 * implementation setting. A full update stops playback, tells the helper whether to control
 * duration according to the controller's feature flag, and starts the new source. A settings-only
 * update changes mute only. Completion ends the item. Errors stop playback and report failure,
 * flagging a dead media server so VideoAdapter can retry.
 */
package hk.norlelor.look_core.ui.components.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.common.BaseComponent;
import hk.norlelor.look_core.ui.custom.video.VideoFactory;
import hk.norlelor.look_core.ui.custom.video.VideoHelper;
import hk.norlelor.look_core.ui.custom.video.VideoListener;
import hk.norlelor.look_core.ui.custom.video.data.VIDEO_ERR;
import hk.norlelor.look_core.ui.custom.video.data.VideoSource;
import hk.norlelor.look_core.utils.Utils;

import look.model.ContentSettingsVideo;
import look.model.VideoImplType;

/**
 * VideoComponent
 */
public class VideoComponent extends BaseComponent implements VideoListener
{

    private VideoHelper mHelper;

    public VideoComponent(Context context)
    {
        super(context);
        init();
    }

    public VideoComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public VideoComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // Only VIDEO_EXO selects the EXO helper; any other value uses SYSTEM.
        VideoFactory.VIDEO_IMPL_TYPE pVideoImplType = CoreApplication.getAppConfigData().videoImpl.equals(VideoImplType.VIDEO_EXO) ? VideoFactory.VIDEO_IMPL_TYPE.EXO : VideoFactory.VIDEO_IMPL_TYPE.SYSTEM;
        mHelper = VideoFactory.getHelper(VideoFactory.VIDEO_TYPE.VIDEO, pVideoImplType, CoreApplication.getAppConfigData().videoSaveLastFrame, mComponentContainer);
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

        // Stopping also clears the helper, while a plain detach pauses so attach can resume.
        if(stopped)
        {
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
            // Read on every full update, so a change in controller features applies to the next
            // item.
            boolean pControlVideoDuration = CoreApplication.getController().getFeatures().getControlVideoContentDuration();
            // Set before startPlayback so the helper knows whether to enforce this item's
            // duration.
            mHelper.controlDuration(pControlVideoDuration);

            // The path is resolved through Utils.getUriForPath rather than parsed directly.
            VideoSource pVideoSource = new VideoSource(Utils.getUriForPath(mData.getPath()));
            mHelper.startPlayback(pVideoSource, isMuted(), mData.getSkip(), mData.getDuration());
        }
        else
            mHelper.setMute(isMuted());
    }

    @Override
    public void onPrepared(VideoSource pSource)
    {

    }

    @Override
    public void onCompletion(VideoSource pSource)
    {
        end();
    }

    @Override
    public void onError(VideoSource pSource, VIDEO_ERR pErr)
    {
        mHelper.stopPlayback();
        // MEDIA_SERVER_DIED passes true so VideoAdapter retries; UNKNOWN passes false and fails at
        // once; any other error only stops playback.
        switch(pErr)
        {
            case MEDIA_SERVER_DIED:
                failed(true);
                break;
            case UNKNOWN:
                failed(false);
                break;
            default:
                break;
        }
    }

}
