/*
 * Lets page JavaScript start, stop and mute a native stream player by forwarding each call, with
 * its arguments unchanged, to a Listener. These calls arrive on WebView's background JavaScript
 * bridge thread.
 */
package hk.norlelor.look_core.ui.components.web.views.js_interface.impl;

import android.webkit.JavascriptInterface;

import hk.norlelor.look_core.ui.components.web.views.js_interface.JSInterface;

public class JSLookNativeStreamPlayer implements JSInterface {
    private static final String NAME = "LookNativeStreamPlayer";

    public interface Listener {
        void jsStreamPlay(String assetPath, boolean loop, long start, long end, long offset);

        void jsStreamStop();

        void jsStreamSetMute(boolean mute);
    }

    private final Listener mListener;

    public JSLookNativeStreamPlayer(Listener listener) {
        mListener = listener;
    }

    /**
     * Start playing msd file
     */
    @JavascriptInterface
    public void play(String msd, boolean loop, long start, long end, long offset) {
        // The msd argument reaches the listener as assetPath; loop, start, end and offset pass
        // through with no range checks.
        mListener.jsStreamPlay(msd, loop, start, end, offset);
    }

    @JavascriptInterface
    public void stop() {
        mListener.jsStreamStop();
    }

    @JavascriptInterface
    public void setMute(boolean mute) {
        mListener.jsStreamSetMute(mute);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
