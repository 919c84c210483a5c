/*
 * Extends the player bridge with getContentWeb, which returns the listener's content URL to page
 * JavaScript, alongside every inherited JSLookPlayer method.
 */
package hk.norlelor.look_core.ui.components.web.views.js_interface.impl;

import android.webkit.JavascriptInterface;

public class JSLookPlayerLocalWebServer extends JSLookPlayer<JSLookPlayerLocalWebServer.Listener> {
    public interface Listener extends JSLookPlayer.Listener {
        @Override
        String jsContentURL();
    }

    public JSLookPlayerLocalWebServer(Listener listener) {
        super(listener);
    }

    @JavascriptInterface
    public String getContentWeb() {
        return mListener.jsContentURL();
    }
}
