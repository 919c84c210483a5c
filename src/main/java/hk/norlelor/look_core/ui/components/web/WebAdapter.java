/*
 * Builds this adapter's view as a web component on the application context, with the adapter
 * itself set as the component's listener.
 */
package hk.norlelor.look_core.ui.components.web;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.common.BaseComponentAdapter;

public class WebAdapter extends BaseComponentAdapter {

    @Override
    protected void initView() {
        WebComponent webComponent = new WebComponent(CoreApplication.getContext());
        webComponent.setListener(this);
        mView = webComponent;
    }
}
