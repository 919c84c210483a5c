/*
 * Supplies the audio view for an audio item, and registers the adapter as that view's listener so
 * end and failure events come back to it.
 */
package hk.norlelor.look_core.ui.components.audio;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.common.BaseComponentAdapter;

public class AudioAdapter extends BaseComponentAdapter {

    @Override
    protected void initView() {
        mView = new AudioComponent(CoreApplication.getContext());
        //override listener
        mView.setListener(this);
    }
}
