/*
 * Builds a new SystemWebView on the given context on every call and returns it behind the WebView
 * interface.
 */
package hk.norlelor.look_core.ui.components.web.views;

import android.content.Context;

import hk.norlelor.look_core.ui.components.web.views.impl.system.SystemWebView;

public abstract class WebViewHelper {

    public static WebView getWebView(Context context) {
        return new SystemWebView(context);
    }
}
