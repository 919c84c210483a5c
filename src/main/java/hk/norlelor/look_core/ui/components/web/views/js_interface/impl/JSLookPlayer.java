/*
 * Exposes the core player bridge to page JavaScript: reports of failed or finished content,
 * queries for the content path and device info, and RSS requests all forward to a Listener. The
 * type parameter lets subclasses demand a wider listener and call its extra methods through
 * mListener without casting.
 */
package hk.norlelor.look_core.ui.components.web.views.js_interface.impl;

import android.webkit.JavascriptInterface;

import hk.norlelor.look_core.ui.components.web.views.js_interface.JSInterface;

public class JSLookPlayer<T extends JSLookPlayer.Listener> implements JSInterface {
    private static final String NAME = "LookPlayer";

    public interface Listener {
        void jsContentFailed();

        void jsContentFinished();

        String jsContentURL();

        String jsContentPath();

        String jsGetDeviceInfo();

        void jsGetRSS(String defaultRssFeed, String token);
    }

    protected final T mListener;

    public JSLookPlayer(T listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void onContentFailed() {
        mListener.jsContentFailed();
    }

    @JavascriptInterface
    public void onContentFinished() {
        mListener.jsContentFinished();
    }

    @JavascriptInterface
    public String getContentPath() {
        return mListener.jsContentPath();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return mListener.jsGetDeviceInfo();
    }

    @JavascriptInterface
    public void getRss(String defaultRssFeed, String token) {
        // Returns nothing to JavaScript; both arguments go to the listener as given.
        mListener.jsGetRSS(defaultRssFeed, token);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
