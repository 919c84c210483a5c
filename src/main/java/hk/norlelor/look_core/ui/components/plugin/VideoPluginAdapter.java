/*
 * Supplies a VideoPluginComponent, built on the application context, as this adapter's view, and
 * registers the adapter as that component's listener.
 */
package hk.norlelor.look_core.ui.components.plugin;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.common.BaseComponentAdapter;

public class VideoPluginAdapter extends BaseComponentAdapter {

    @Override
    protected void initView() {
        VideoPluginComponent videoView = new VideoPluginComponent(CoreApplication.getContext());
        videoView.setListener(this);
        this.mView = videoView;
    }
}
