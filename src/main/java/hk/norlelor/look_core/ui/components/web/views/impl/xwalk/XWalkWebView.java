/*
 * Adapts a Crosswalk XWalkView to the app's WebView interface. initWebView sets up the view and
 * installs UI and resource clients that forward console messages, key events, load start and end,
 * progress, load errors and SSL errors to the single WebViewListener. JavaScript interfaces are
 * tracked in mJSInterfaces so they can be removed when the set is replaced or the view is
 * destroyed. mCacheEnabled, set by setCacheEnabled, decides whether destroyWebView clears the
 * cache. Events are forwarded only after initWebView has run, and destroyWebView is meant to be
 * the last call.
 */
package hk.norlelor.look_core.ui.components.web.views.impl.xwalk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import hk.norlelor.look_core.ui.components.web.views.WebView;
import hk.norlelor.look_core.ui.components.web.views.WebViewListener;
import hk.norlelor.look_core.ui.components.web.views.js_interface.JSInterface;
import hk.norlelor.look_core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XWalkWebView implements WebView {

    private List<JSInterface> mJSInterfaces;
    private boolean mCacheEnabled;
    private XWalkView mWebView;
    private WebViewListener mListener;

    public XWalkWebView(Context context) {
        mJSInterfaces = new ArrayList<>();
        // The view exists from construction but has no clients or settings until initWebView is
        // called.
        mWebView = new XWalkView(context);
    }

    @Override
    public void initWebView() {
        // Disable long clicks
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            // Consuming the long press means no context menu or text selection appears.
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mWebView.setLongClickable(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Initial scale and text zoom are both fixed at 100 percent, so the page ignores the
        // device's font scaling.
        mWebView.setInitialScale(100);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // Utils.getUserAgent receives the engine's default agent string, and its result replaces
        // that string.
        mWebView.getSettings().setUserAgentString(Utils.getUserAgent(mWebView.getSettings().getUserAgentString()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is switched on only for debuggable builds, read from the
            // application info flags, and only on KitKat or later.
            boolean debuggable = (mWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, debuggable);
        }
        mWebView.setUIClient(new XWalkUIClient(mWebView) {
            @Override
            public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
                if (mListener != null) {
                    mListener.onConsoleMessage(message);
                }
                // The listener sees the message first; the default handling's return value is
                // still returned to the engine.
                return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
            }

            @Override
            public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {
                super.onUnhandledKeyEvent(view, event);
                if (mListener != null) {
                    mListener.onKeyEvent(event);
                }
            }
        });
        mWebView.setResourceClient(new XWalkResourceClient(mWebView) {

            @Override
            public void onLoadStarted(XWalkView view, String url) {
                super.onLoadStarted(view, url);
                if (mListener != null) {
                    mListener.onLoadStart(url);
                }
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                if (mListener != null) {
                    mListener.onLoadEnd(url);
                }
            }

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                super.onProgressChanged(view, progressInPercent);
                if (mListener != null) {
                    mListener.onProgressChanged(progressInPercent);
                }
            }

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                super.onReceivedLoadError(view, errorCode, description, failingUrl);
                if (mListener != null) {
                    mListener.onLoadFailed(failingUrl);
                }
            }

            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                // With no listener every URL is allowed; a listener returning false blocks the
                // URL. Both branches return true, so the engine never navigates on its own, and
                // allowed URLs are loaded here through view.loadUrl.
                if (mListener == null || mListener.shouldProcessURL(url)) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
                // The default handling decides how the callback is answered; the listener only
                // gets the error text as a console message.
                super.onReceivedSslError(view, callback, error);
                if (mListener != null) {
                    mListener.onConsoleMessage(error.toString());
                }
            }
        });
    }

    @Override
    public void destroyWebView() {
        // Interfaces are removed by the same names they were added under before the list is
        // cleared.
        for (JSInterface jsInterface : mJSInterfaces) {
            mWebView.removeJavascriptInterface(jsInterface.getName());
        }
        mJSInterfaces.clear();
        // The listener is dropped before onDestroy, so callbacks fired during teardown reach
        // nobody.
        mListener = null;
        // The cache, including disk files, is cleared only when caching was disabled through
        // setCacheEnabled.
        if (!mCacheEnabled) {
            mWebView.clearCache(true);
        }
        mWebView.onDestroy();
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean allowed) {
        mWebView.getSettings().setAllowFileAccessFromFileURLs(allowed);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean allowed) {
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(allowed);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        mWebView.setLayerType(layerType, paint);
    }

    @Override
    public void setCacheEnabled(boolean enabled) {
        // The flag is stored because destroyWebView reads it later.
        mCacheEnabled = enabled;
        if (mCacheEnabled) {
            // default cache mode
            mWebView.getSettings().setCacheMode(-1);
        } else {
            // no cache
            mWebView.getSettings().setCacheMode(2);
        }
    }

    @Override
    public void setJSInterfaces(List<JSInterface> jsInterfaces) {
        // The previous set is removed first so that a name missing from the new list stops being
        // exposed. Each new interface is registered under its getName() and remembered for later
        // removal.
        for (JSInterface jsInterface : mJSInterfaces) {
            mWebView.removeJavascriptInterface(jsInterface.getName());
        }
        mJSInterfaces.clear();
        for (JSInterface jsInterface : jsInterfaces) {
            mWebView.addJavascriptInterface(jsInterface, jsInterface.getName());
            mJSInterfaces.add(jsInterface);
        }
    }

    @Override
    public void setWebViewListener(WebViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean canGoBack() {
        return mWebView.getNavigationHistory().canGoBack();
    }

    @Override
    public View getView() {
        return mWebView;
    }

    @Override
    public void goBack() {
        // Moves exactly one step back in the navigation history; canGoBack reads the same history.
        mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
    }

    @Override
    public void reload() {
        // RELOAD_NORMAL asks the engine for an ordinary reload.
        mWebView.reload(XWalkView.RELOAD_NORMAL);
    }

    @Override
    public void clearHistory() {
        mWebView.getNavigationHistory().clear();
    }

}
