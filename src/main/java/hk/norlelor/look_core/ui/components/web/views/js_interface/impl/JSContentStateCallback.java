/*
 * Relays page JavaScript content-state calls to a Listener, each method forwarding to one listener
 * method. WebView invokes @JavascriptInterface methods on a background thread, not the UI thread.
 */
package hk.norlelor.look_core.ui.components.web.views.js_interface.impl;

import android.webkit.JavascriptInterface;

import hk.norlelor.look_core.ui.components.web.views.js_interface.JSInterface;

public class JSContentStateCallback implements JSInterface {
    private static final String NAME = "LookContentState";

    /**
     * Extending JSLookPlayer.Listener obliges implementers to supply every player callback, though
     * this class calls only two.
     */
    public interface Listener extends JSLookPlayer.Listener {
        void jsSetWaitFinished(boolean waitFinished);
    }

    private final Listener mListener;

    public JSContentStateCallback(Listener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void finished() {
        mListener.jsContentFinished();
    }

    @JavascriptInterface
    public void error() {
        mListener.jsContentFailed();
    }

    @JavascriptInterface
    public void setWaitFinished(boolean waitFinished) {
        mListener.jsSetWaitFinished(waitFinished);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
