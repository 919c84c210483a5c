/*
 * Callbacks for page loading, progress, failures, unhandled keys and console text; returning false
 * from shouldProcessURL stops SystemWebView from loading that URL.
 */
package hk.norlelor.look_core.ui.components.web.views;

import android.view.KeyEvent;

public interface WebViewListener {

    boolean shouldProcessURL(String url);
    void onLoadEnd(String url);
    void onProgressChanged(int progress);
    void onLoadStart(String url);
    void onLoadFailed(String url);
    void onUnhandledKeyEvent(KeyEvent event);
    void onConsoleMessage(String message);
}
