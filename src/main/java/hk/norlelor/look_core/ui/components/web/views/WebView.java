/*
 * Declares the operations the app uses to drive an embedded browser. They cover its lifecycle,
 * loading and back navigation, file, content and cache settings, JavaScript bridges, and a
 * listener for page events. WebViewHelper returns a SystemWebView as the implementation.
 */
package hk.norlelor.look_core.ui.components.web.views;

import android.graphics.Paint;
import android.view.View;

import hk.norlelor.look_core.ui.components.web.views.js_interface.JSInterface;

import java.util.List;

public interface WebView {

    void initWebView();

    void destroyWebView();

    View getView();

    void loadUrl(String url);

    void stopLoading();

    void setWebViewListener(WebViewListener listener);

    void setAllowFileAndContentAccess(boolean allow);

    void setAllowFileAccessFromFileURLs(boolean allow);

    void setAllowUniversalAccessFromFileURLs(boolean allow);

    void setCacheEnabled(boolean cacheEnabled);

    void setLayerType(int layerType, Paint paint);

    void setJSInterfaces(List<JSInterface> jsInterfaces);

    boolean canGoBack();

    void goBack();

    void reload();

    void clearHistory();
}
