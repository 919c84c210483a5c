/*
 * Supplies a PluginComponent, built on the application context, as this adapter's view, and
 * registers the adapter as that component's listener.
 */
package hk.norlelor.look_core.ui.components.plugin;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.common.BaseComponentAdapter;

public class PluginAdapter extends BaseComponentAdapter {

    @Override
    protected void initView() {
        PluginComponent webView = new PluginComponent(CoreApplication.getContext());
        webView.setListener(this);
        this.mView = webView;
    }
}
