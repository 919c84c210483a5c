/*
 * Adapter that builds a VideoComponent, retries it when the media server dies and otherwise
 * reports failure to its listener.
 */
package hk.norlelor.look_core.ui.components.video;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.common.BaseComponentAdapter;

/**
 * VideoAdapter
 */
public class VideoAdapter extends BaseComponentAdapter
{

    @Override
    protected void initView()
    {
        VideoComponent pView = new VideoComponent(CoreApplication.getContext());
        pView.setListener(this);
        mView = pView;
    }

    @Override
    public void onFailed(boolean byMediaServerDied)
    {
        if(byMediaServerDied)
        {
            // Worked count: failures 1 and 2 reload at the item's skip, failures 3 to 5 reload
            // from zero, and the sixth is reported as a component failure.
            mRestartCounter ++;
            if(mRestartCounter <= 5)
            {
                if(mRestartCounter > 2)
                    mData.setSkip(0);
                if(mView != null)
                    mView.updateData(mData);
            }
            else
            {
                if(mListener != null)
                    mListener.onComponentFailed(mData);
            }
        }
        else
        {
            if(mListener != null)
                mListener.onComponentFailed(mData);
        }
    }

}
