/*
 * Implements WebView on top of Android's own android.webkit.WebView, which is created in the
 * constructor and configured once in initWebView. The installed clients route progress, console
 * text, page start and finish, errors, keys and SSL problems to the current WebViewListener. The
 * listener is read at each callback, so it can be set or cleared at any time. JavaScript bridges
 * are tracked so they can be removed by name. destroyWebView tears everything down and clears the
 * cache only when caching is disabled.
 */
package hk.norlelor.look_core.ui.components.web.views.impl.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.ui.components.web.views.WebView;
import hk.norlelor.look_core.ui.components.web.views.WebViewListener;
import hk.norlelor.look_core.ui.components.web.views.js_interface.JSInterface;
import hk.norlelor.look_core.utils.Utils;
import hk.norlelor.look_core.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemWebView implements WebView {

    private android.webkit.WebView mWebView;
    private WebViewListener mListener;
    private boolean mIsInitiated;
    private List<JSInterface> mJSInterfaces = new ArrayList<>();
    private boolean mCacheEnabled;

    public SystemWebView(Context context) {
        mWebView = new android.webkit.WebView(context);
    }

    @Override
    public void initWebView() {
        // Guarded by mIsInitiated so repeated calls do not reinstall clients or settings.
        if (!mIsInitiated) {
            // Consuming long clicks and marking the view not long-clickable keeps the WebView's
            // default long-press handling from running.
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            mWebView.setLongClickable(false);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            // Initial scale and text zoom are both pinned at 100 percent.
            mWebView.setInitialScale(100);
            mWebView.getSettings().setTextZoom(100);
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            // Pinch zoom stays available while the on-screen zoom buttons are hidden.
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);

            // Utils.getUserAgent is given the default agent string, and its result replaces it.
            mWebView.getSettings().setUserAgentString(Utils.getUserAgent(mWebView.getSettings().getUserAgentString()));

            // Remote debugging is switched on only when the app is built debuggable.
            android.webkit.WebView.setWebContentsDebuggingEnabled(
                    (mWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    if (mListener != null) {
                        mListener.onConsoleMessage(consoleMessage.message());
                    }
                    // Returning true marks the message as handled, so WebView does not log it
                    // itself.
                    return true;
                }

                @Override
                public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                    if (mListener != null) {
                        mListener.onProgressChanged(newProgress);
                    }
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    // Every navigation is handled here. Rejected URLs load nothing, and accepted
                    // ones, or all of them when there is no listener, are loaded into this same
                    // view.
                    if (mListener != null && !mListener.shouldProcessURL(url)) {
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                    if (mListener != null) mListener.onLoadStart(url);
                }


                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {
                    if (mListener != null) mListener.onLoadEnd(url);
                }

                @Override
                public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                    // Below Lollipop, failures are reported through this older callback; from
                    // Lollipop on, main-frame HTTP errors are reported by onReceivedHttpError
                    // instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (mListener != null) mListener.onLoadFailed(failingUrl);
                    }
                }

                @Override
                public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Subresource errors are ignored; only the main document triggers
                        // onLoadFailed.
                        if (mListener != null && request.isForMainFrame()) mListener.onLoadFailed(request.getUrl().toString());
                    }
                }

                @Override
                public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
                    super.onUnhandledKeyEvent(view, event);

                    if (mListener != null) mListener.onUnhandledKeyEvent(event);
                }

                @Override
                public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                    // The default handling cancels the load on an SSL error, and the error text is
                    // then passed on as a console message.
                    super.onReceivedSslError(view, handler, error);

                    if (mListener != null) mListener.onConsoleMessage(error.toString());
                }
            });

            mIsInitiated = true;
        }
    }

    @Override
    public void destroyWebView() {
        // Bridges are removed by the name they were added under before the view is destroyed.
        for (JSInterface jsi : mJSInterfaces) {
            mWebView.removeJavascriptInterface(jsi.getName());
        }
        mJSInterfaces.clear();

        mListener = null;
        // Resetting the flag does not recreate mWebView, and Android's WebView cannot be used
        // after destroy().
        mIsInitiated = false;
        // With caching off, the cache, disk files included, is wiped; with caching on, it
        // survives.
        if(!mCacheEnabled)
            mWebView.clearCache(true);
        mWebView.destroy();

        // Cookie clearing is controlled by the app configuration, independent of the cache
        // setting.
        if(CoreApplication.getAppConfigData().webClearCookie) WebUtils.clearCookie();
    }

    @Override
    public View getView() {
        return mWebView;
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
    public void setAllowFileAndContentAccess(boolean allow) {
        // One flag governs both file and content access.
        mWebView.getSettings().setAllowFileAccess(allow);
        mWebView.getSettings().setAllowContentAccess(allow);
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean allow) {
        mWebView.getSettings().setAllowFileAccessFromFileURLs(allow);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(allow);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        mWebView.setLayerType(layerType, paint);
    }

    @Override
    public void setCacheEnabled(boolean cacheEnabled) {
        // The flag is also read by destroyWebView to decide whether to clear the cache.
        mCacheEnabled = cacheEnabled;
        if(cacheEnabled)
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void setJSInterfaces(List<JSInterface> jsInterfaces) {
        // Replaces rather than adds: previously registered names are removed first, so the list
        // passed in becomes the complete set.
        for (JSInterface jsi : mJSInterfaces) {
            mWebView.removeJavascriptInterface(jsi.getName());
        }
        mJSInterfaces.clear();

        for (JSInterface jsi : jsInterfaces) {
            mWebView.addJavascriptInterface(jsi, jsi.getName());
            mJSInterfaces.add(jsi);
        }
    }

    @Override
    public void setWebViewListener(WebViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void clearHistory() {
        mWebView.clearHistory();
    }
}
