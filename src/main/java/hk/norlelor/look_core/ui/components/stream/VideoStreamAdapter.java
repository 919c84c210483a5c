/*
 * Adapter that builds a VideoStreamComponent on the application context, registers itself as its
 * listener and keeps it as the adapter's view.
 */
package hk.norlelor.look_core.ui.components.stream;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.common.BaseComponentAdapter;

/**
 * VideoStreamAdapter
 */
public class VideoStreamAdapter extends BaseComponentAdapter
{

    @Override
    protected void initView()
    {
        VideoStreamComponent pView = new VideoStreamComponent(CoreApplication.getContext());
        pView.setListener(this);
        mView = pView;
    }

}
