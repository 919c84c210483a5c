/*
 * Hosts web content in a replaceable web view inside the component container. Zipped HTML packages
 * and plugins load from local file URIs, while other types load their path as a URL. update
 * compares incoming data with the last loaded type, content id and URL to choose between
 * rebuilding the view, reloading it or doing nothing; postUpdate records those values just before
 * loading. JavaScript bridges let the page report failure or completion and read the content path,
 * local server URL and device info. A load failure for the current URL calls failed(), and a
 * network reconnection calls update again for failed plugins and for any HTML package.
 */
package hk.norlelor.look_core.ui.components.plugin;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.managers.nw.ConnectionManager;
import hk.norlelor.look_core.ui.components.common.BaseComponent;
import hk.norlelor.look_core.ui.components.web.views.WebView;
import hk.norlelor.look_core.ui.components.web.views.WebViewHelper;
import hk.norlelor.look_core.ui.components.web.views.WebViewListener;
import hk.norlelor.look_core.ui.components.web.views.js_interface.JSInterface;
import hk.norlelor.look_core.ui.components.web.views.js_interface.impl.JSContentStateCallback;
import hk.norlelor.look_core.ui.components.web.views.js_interface.impl.JSLookPlayer;
import hk.norlelor.look_core.ui.components.web.views.js_interface.impl.JSLookPlayerLocalWebServer;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.Utils;
import hk.norlelor.look_core.utils.WebUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import look.model.ContentSettingsPlugin;
import look.model.ContentType;
import look.model.SocialPluginType;
import look.model.WebLogLevel;
import look.ui.Bounds;
import look.utils.PluginUtil;

public class PluginComponent extends BaseComponent
        implements WebViewListener,
        ConnectionManager.Listener, JSLookPlayer.Listener, JSContentStateCallback.Listener,
        JSLookPlayerLocalWebServer.Listener {
    //region Variables
    private static final String TAG = PluginComponent.class.getSimpleName();
    private static final String CONSOLE_MSG = "CMsg: %s";

    private FrameLayout mWebViewContainer;
    private WebView mWebView;
    /**
     * These are the last loaded URL, content id and type, set only by postUpdate and read by
     * update to detect changes; destroyWebView clears the URL and id but keeps the type.
     */
    private String mCurrentUrl;
    private String mCurrentContentId;
    private ContentType mCurrentType;
    //endregion

    //region Constructors
    public PluginComponent(Context context) {
        super(context);
        init(context);
    }

    public PluginComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PluginComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater).inflate(R.layout.component_plugin, mComponentContainer);

        mWebViewContainer = findViewById(R.id.id_webview_container);
        initWebView();
    }

    private void initWebView() {
        // Each call replaces any existing web view, which also clears the tracked URL and id, so
        // update follows a rebuild with postUpdate to load the page again.
        destroyWebView();

        mWebView = WebViewHelper.getWebView(CoreApplication.getUIContext());
        mWebView.initWebView();
        mWebView.setWebViewListener(this);

        View webView = mWebView.getView();
        FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        mWebViewContainer.addView(webView);

        List<JSInterface> jsInterfaces = new ArrayList<>();
        // Exactly one of the two player bridges is installed, chosen by useLocalWebServer; the
        // content state bridge is added in both cases.
        if (CoreApplication.getAppConfigData().useLocalWebServer) {
            jsInterfaces.add(new JSLookPlayerLocalWebServer(this));
        } else {
            jsInterfaces.add(new JSLookPlayer(this));
        }
        jsInterfaces.add(new JSContentStateCallback(this));
        mWebView.setJSInterfaces(jsInterfaces);
    }

    private void destroyWebView() {
        if (mWebView != null) {
            mWebViewContainer.removeView(mWebView.getView());

            mWebView.destroyWebView();
            mWebView = null;
        }
        mCurrentContentId = null;
        mCurrentUrl = null;
        // Clearing the failed flag here lets a rebuilt view report a new failure through
        // onLoadFailed.
        mDataFailed = false;
    }
    //endregion

    //region BaseComponent Overrides

    @Override
    public void attach() {
        super.attach();
        CoreApplication.getController().getConnectionManager().addListener(this);
    }

    @Override
    public void detach(boolean destroyView) {
        super.detach(destroyView);

        CoreApplication.getController().getConnectionManager().removeListener(this);
        // Without destroyView the web view and its loaded page are kept for a later attach.
        if (destroyView) {
            destroyWebView();
        }
    }

    @Override
    public void updateBounds(Bounds bounds) {
        super.updateBounds(bounds);
    }

    @Override
    protected void update(boolean forceUpdate) {
        // forceUpdate is not read here, so a caller gets a reload only when one of the branches
        // below applies: a previous failure, a type change, a new content id, or a different URL
        // for the same id (compared case-insensitively). Otherwise the current page stays as it
        // is. Example: the same video stream plugin with a new start time yields a changed URL
        // fragment and falls into the last branch.
        if (mData != null) {
            if (mWebView == null) {
                initWebView();
            }
            mWebView.setCacheEnabled(true);
            final String url = getUrlWithParams();
            // A failed load is retried even when the URL is unchanged; the flag is cleared first
            // so that onLoadFailed can report the next failure.
            if (mDataFailed) {
                mDataFailed = false;
                if (mWebView == null) {
                    initWebView();
                }
                postUpdate(url);
            } else if (mCurrentType != null && !mData.getType().equals(mCurrentType)) {
                initWebView();
                postUpdate(url);
            } else if (!mData.getId().equals(mCurrentContentId)) {
                if (mWebView == null) {
                    initWebView();
                } else {
                    mWebView.stopLoading();
                    if (SocialPluginType.Embed.equals(mData.getSocialPluginType()))
                        initWebView();
                    if (PluginUtil.INSTANCE.isVideoStream(mData.getSocialPluginType()))
                        initWebView();
                }
                postUpdate(url);
            } else if (!url.equalsIgnoreCase(mCurrentUrl)) {
                mWebView.stopLoading();
                if (SocialPluginType.Embed.equals(mData.getSocialPluginType()))
                    initWebView();
                postUpdate(url);
            }
        }
    }

    /**
     * Settings are applied before loading, and the tracked values are stored before loadUrl so
     * that a later failure for this URL matches mCurrentUrl in onLoadFailed.
     */
    private void postUpdate(String url) {
        doContentSettings();
        mCurrentType = mData.getType();
        mCurrentUrl = url;
        mCurrentContentId = mData.getId();
        // Stop loading first
        mWebView.stopLoading();
        mWebViewContainer.setVisibility(VISIBLE);
        mWebView.loadUrl(mCurrentUrl);
    }

    private void doContentSettings() {
        TLog.d(TAG, "doContentSettings());");
        if (mData != null) {
            // HTMLZIP pages get a white background and have file-URL and universal access from
            // file URLs turned off. Plugin pages get both turned on, a background colour derived
            // from the data, and a software layer when hardware acceleration is disabled for their
            // plugin type. Other types keep their current settings.
            switch (mData.getType()) {
                case HTMLZIP:
                    mWebView.getView().setBackgroundColor(Color.WHITE);
                    mWebView.setAllowFileAccessFromFileURLs(false);
                    mWebView.setAllowUniversalAccessFromFileURLs(false);
                    mWebView.setAllowFileAndContentAccess(true);
                    break;
                case Plugin:
                    mWebView.getView().setBackgroundColor(WebUtils.getPluginBackgroundColor(mData));
                    mWebView.setAllowFileAndContentAccess(true);
                    mWebView.setAllowFileAccessFromFileURLs(true);
                    mWebView.setAllowUniversalAccessFromFileURLs(true);
                    if (!PluginUtil.INSTANCE.isHWAccelerationEnabled(mData.getSocialPluginType())) {
                        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private String getUrlWithParams() {
        String url;
        switch (mData.getType()) {
            case HTMLZIP:
                url = Uri.fromFile(new File(mData.getPath())).toString();
                break;
            case Plugin:
                if (PluginUtil.INSTANCE.isVideoStream(mData.getSocialPluginType())) {
                    url = Uri.fromFile(new File(mData.getPath())).toString() + "#"
                            + WebUtils.preparePluginParam(mData.getConfig(), mData.getStartTime());
                } else {
                    url = Uri.fromFile(new File(mData.getPath())).toString() + "#"
                            + WebUtils.preparePluginParam(mData.getConfig());
                }
                break;
            default:
                url = mData.getPath();
                break;
        }
        return url;
    }
    //endregion

    //region JS Interface
    @Override
    public void jsContentFailed() {
        TLog.dt(TAG, "jsContentFailed()");
        // Posted through the view so that failed() and end() run on the UI thread, whichever
        // thread the JavaScript bridge calls from.
        this.getViewToRunOnUIThread().post(new Runnable() {
            @Override
            public void run() {
                failed(false);
            }
        });
    }

    @Override
    public void jsContentFinished() {
        TLog.d(TAG, "jsContentFinished()");
        this.getViewToRunOnUIThread().post(new Runnable() {
            @Override
            public void run() {
                end();
            }
        });
    }

    @Override
    public void jsSetWaitFinished(boolean b) {

    }

    @Override
    public String jsContentPath() {
        return mData != null ? mData.getPath() : null;
    }

    @Override
    public String jsContentURL() {
        // Returns a URL only when data exists and the local web server is enabled; the cast
        // expects plugin settings.
        if (mData != null && CoreApplication.getAppConfigData().useLocalWebServer) {
            return Utils.getDataUrlForLocalServer(
                    ((ContentSettingsPlugin) mData.getSettings()).getLocalWebServerAddress(),
                    mData);
        }
        return null;
    }

    @Override
    public String jsGetDeviceInfo() {
        return CoreApplication.getController().getDeviceInfoJSON();
    }

    @Override
    public void jsGetRSS(String callbackName, String rssURL) {
        TLog.dt(TAG, "jsGetRSS() " +
                "-> callbackName = " + callbackName
                + "; rssURL = " + rssURL);
    }
    //endregion

    //region WebViewListener

    @Override
    public void onLoadStart(String url) {
        TLog.d(TAG, "onLoadStart() " +
                "-> url = " + url);
    }

    @Override
    public void onLoadEnd(String url) {
        TLog.d(TAG, "onLoadEnd() " +
                "-> url = " + url);
    }

    @Override
    public void onLoadFailed(String url) {
        TLog.d(TAG, "onLoadFailed() " +
                "-> url = " + url);
        // Only a failure of the current URL counts, and only while the failed flag is unset;
        // failures reported for other URLs are only logged.
        if (url.equalsIgnoreCase(mCurrentUrl) && !mDataFailed) {
            mWebView.stopLoading();
            failed(false);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        TLog.d(TAG, "onProgressChanged() " +
                "->  progress = " + progress);
    }

    @Override
    public void onConsoleMessage(String message) {
        WebLogLevel logLevel = CoreApplication.getAppConfigData().webLogLevel;
        // FILE and CONSOLE levels use different TLog calls; any other level drops the message.
        switch (logLevel) {
            case FILE:
                TLog.dt(TAG, String.format(CONSOLE_MSG, message));
                break;
            case CONSOLE:
                TLog.d(TAG, String.format(CONSOLE_MSG, message));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Disconnection is ignored. On reconnection a Plugin is updated only if it had failed, an
        // HTML package is updated every time, and other types are left alone; update then reloads
        // only under its own conditions.
        if (isConnected) {
            if (mData != null) {
                switch (mData.getType()) {
                    case Plugin:
                        if (mDataFailed) {
                            update(true);
                        }
                        break;
                    case HTMLZIP:
                        update(true);
                        break;
                }
            }
        }
    }

    @Override
    public void onUnhandledKeyEvent(KeyEvent event) {
        // Key codes go through onConsoleMessage so they follow the same webLogLevel filter.
        onConsoleMessage("onUnhandledKeyEvent(): " + event.getKeyCode());
    }

    @Override
    public boolean shouldProcessURL(String url) {
        boolean ret = true;
        // Links for which Utils.isLinkUnsupported is true return false and get a console log
        // entry; every other URL returns true.
        if (Utils.isLinkUnsupported(url)) {
            onConsoleMessage("Trying to open unsupported scheme: " + url);
            ret = false;
        }
        return ret;
    }

    @Override
    public void handleKeyboard(boolean isShow, int keyboardHeight) {
        super.handleKeyboard(isShow, keyboardHeight);
        // Bottom padding equal to the keyboard height shrinks the area for the web view, so a 700
        // pixel keyboard gives the container 700 pixels of bottom padding.
        if (isShow) {
            mWebViewContainer.setPadding(0, 0, 0, keyboardHeight);
        } else {
            mWebViewContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        boolean ret = false;
        // Only HTMLZIP content steps back through web history; in every other case the method
        // returns false and does nothing.
        if (mCurrentType == ContentType.HTMLZIP) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                ret = true;
            }
        }
        return ret;
    }

    //endregion


}
