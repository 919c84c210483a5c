package hk.norlelor.look_core.ui.components.web.views.js_interface;

import android.webkit.JavascriptInterface;

/**
 * Interface between native code and web based content
 */
public interface JSInterface {
    /**
     * Each implementation returns a fixed name constant, and the method is annotated so page
     * scripts can call it too.
     */
    @JavascriptInterface
    String getName();
}
