/*
 * Shows a local HTML plugin in a web view and lets the page's script drive a native stream player
 * inside the same component. update() loads the plugin file as a file URL, with config parameters
 * after '#', and starts a background timer for the content's duration. The page calls back through
 * the registered JS interfaces to start, stop or mute streams, or to report that it finished or
 * failed. The video helper is created only when the page calls jsSetWaitFinished, and stream
 * completion or errors go back to the page as javascript: URLs. Connection changes pause or resume
 * the stream and may hand timing back to the timer, and a detach with releaseCore tears down the
 * web view, helper and timer together.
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
import hk.norlelor.look_core.ui.components.web.views.js_interface.impl.JSLookNativeStreamPlayer;
import hk.norlelor.look_core.ui.components.web.views.js_interface.impl.JSLookPlayer;
import hk.norlelor.look_core.ui.components.web.views.js_interface.impl.JSLookPlayerLocalWebServer;
import hk.norlelor.look_core.ui.custom.video.VideoFactory;
import hk.norlelor.look_core.ui.custom.video.VideoHelper;
import hk.norlelor.look_core.ui.custom.video.VideoListener;
import hk.norlelor.look_core.ui.custom.video.data.VIDEO_ERR;
import hk.norlelor.look_core.ui.custom.video.data.VideoSource;
import hk.norlelor.look_core.utils.StoppableTask;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.WebUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import look.model.ContentSettingsPlugin;
import look.model.ContentType;
import look.model.VideoPluginImplType;
import look.model.WebSettings;
import look.ui.Bounds;

public class VideoPluginComponent extends BaseComponent implements
        WebViewListener,
        ConnectionManager.Listener,
        JSLookPlayer.Listener,
        JSContentStateCallback.Listener,
        JSLookNativeStreamPlayer.Listener,
        JSLookPlayerLocalWebServer.Listener,
        VideoListener {

    private static final String TAG = VideoPluginComponent.class.getSimpleName();
    /**
     * Format for web console lines, so page output is tagged in the log.
     */
    private static final String CONSOLE_MSG = "CMsg: %s";

    private WebView mWebView;
    private FrameLayout mWebViewContainer;

    /**
     * Type and URL of the currently loaded content, compared in update() to decide whether to
     * reload or rebuild the web view; destroyWebView() clears the URL so the next update always
     * reloads.
     */
    private ContentType mCurrentType;
    private String mCurrentUrl;

    /**
     * Null until the page calls jsSetWaitFinished; dropped when the URL changes or the web view is
     * torn down, so stream calls made before then are ignored.
     */
    private VideoHelper mVideoHelper;
    /**
     * At most one duration timer exists; startPluginDurationTask() and stopTasks() replace or
     * cancel it and null the field.
     */
    private StoppableTask<Long, Void> mPluginDurationTask;

    public VideoPluginComponent(Context context) {
        super(context);
        init(context);
    }

    public VideoPluginComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPluginComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout goes into the base class's container, and the web view container is looked up
        // from it.
        Objects.requireNonNull(inflater).inflate(R.layout.component_plugin, mComponentContainer);
        mWebViewContainer = (FrameLayout) findViewById(R.id.id_webview_container);
        initWebView();
    }

    private void initWebView() {
        // Any previous web view is torn down first, and destroyWebView() also resets the URL,
        // failure flag, helper and timer, so a rebuilt view starts from a clean state.
        destroyWebView();
        mWebView = WebViewHelper.getWebView(CoreApplication.getContext());
        mWebView.initWebView();
        mWebView.setWebViewListener(this);
        View v = mWebView.getView();
        v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebViewContainer.addView(v);
        // Three bridges are exposed to the page: player control, content state callbacks and the
        // native stream player.
        List<JSInterface> interfaces = new ArrayList<>();
        interfaces.add(new JSLookPlayer(this));
        interfaces.add(new JSContentStateCallback(this));
        interfaces.add(new JSLookNativeStreamPlayer(this));
        mWebView.setJSInterfaces(interfaces);
    }

    private void destroyWebView() {
        if (mWebView != null) {
            mWebViewContainer.removeView(mWebView.getView());
            mWebView.destroyWebView();
            mWebView = null;
        }
        mCurrentUrl = null;
        mDataFailed = false;
        destroyVideoHelper();
        stopTasks();
    }

    @Override
    public String jsContentURL() {
        return null;
    }

    @Override
    public String jsContentPath() {
        // The page can read the local path of the plugin file; null when no data is set.
        if(mData != null) {
            return mData.getPath();
        }
        return null;
    }

    @Override
    public String jsGetDeviceInfo() {
        return CoreApplication.getController().getDeviceInfoJSON();
    }

    @Override
    public void jsGetRSS(String callbackName, String rssUrl) {
        TLog.dt(TAG, "jsGetRSS() -> callbackName = " + callbackName + "; rssURL = " + rssUrl);
    }

    @Override
    public void jsStreamPlay(final String url, final boolean mute, final long duration, final long startTime, final long endTime) {
        TLog.dt(TAG, "jsStreamPlay() -> url = " + url + "; mute = " + mute + "; duration = " + duration + "; startTime = " + startTime + "; endTme = " + endTime);
        getViewToRunOnUIThread().post(new Runnable() {
            @Override
            public void run() {
                // Requests that arrive before the helper exists are dropped, so the page has to
                // call jsSetWaitFinished first.
                if (mVideoHelper != null) {
                    VideoSource source = new VideoSource(Uri.parse(url));
                    // With endTime set, the length is endTime - startTime, e.g. 5000 to 20000
                    // gives 15000; with no endTime and duration 0 the content's own duration is
                    // used unchanged; otherwise duration - startTime, e.g. 30000 - 5000 gives
                    // 25000.
                    final long dur = endTime != 0 ? endTime - startTime : (duration == 0 ? mData.getDuration() : duration - startTime);
                    mVideoHelper.startPlayback(source, mute, startTime, dur);
                }
            }
        });
    }

    @Override
    public void jsStreamStop() {
        TLog.d(TAG, "jsStreamStop()");
        getViewToRunOnUIThread().post(new Runnable() {
            @Override
            public void run() {
                if (mVideoHelper != null) {
                    mVideoHelper.stopPlayback();
                }
            }
        });
    }

    @Override
    public void jsStreamSetMute(final boolean mute) {
        TLog.d(TAG, "jsStreamSetMute() -> mute = " + mute);
        getViewToRunOnUIThread().post(new Runnable() {
            @Override
            public void run() {
                if (mVideoHelper != null) {
                    mVideoHelper.setMute(mute);
                }
            }
        });
    }

    @Override
    public void jsSetWaitFinished(final boolean waitFinished) {
        TLog.d(TAG, "jsSetWaitFinished() -> waitFinished = " + waitFinished);
        getViewToRunOnUIThread().post(new Runnable() {
            @Override
            public void run() {
                // This is the only place the helper is created; the flag then tells it whether
                // stream playback governs the content's length, which onPrepared and the
                // connection handling read back through isControlDuration().
                if (mVideoHelper == null) {
                    initVideoHelper();
                }
                mVideoHelper.controlDuration(waitFinished);
            }
        });
    }

    @Override
    public void onLoadStart(String url) {
        TLog.d(TAG, "onLoadStart() -> url = " + url);
    }

    @Override
    public void onLoadEnd(String url) {
        TLog.d(TAG, "onLoadEnd() -> url = " + url);
    }

    @Override
    public boolean shouldProcessURL(String url) {
        return  true;
    }

    @Override
    public void onLoadFailed(String url) {
        TLog.d(TAG, "onLoadFailed() -> url = " + url);
        // Only a failure of the main plugin URL counts, and the mDataFailed check stops it from
        // being reported again while the data is already marked failed.
        if (url.equalsIgnoreCase(mCurrentUrl) && !mDataFailed) {
            mWebView.stopLoading();
            failed(false);
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
        TLog.d(TAG, "onProgressChanged() ->  progress = " + newProgress);
    }

    @Override
    public void onConsoleMessage(String message) {
        // The configured web log level picks the sink: CONSOLE goes to TLog.d, FILE goes to
        // TLog.dt, and any other level drops the message.
        switch (CoreApplication.getAppConfigData().webLogLevel) {

            case CONSOLE:
                TLog.d(TAG, String.format(CONSOLE_MSG, message));
                break;

            case FILE:
                TLog.dt(TAG, String.format(CONSOLE_MSG, message));
                break;

            default:
                break;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean connected) {
        if (mData != null) {
            // Reconnect: a stopped stream forces a full reload of the page, and a paused one
            // resumes. When the stream controls duration, the fallback timer is cancelled so the
            // stream end decides again.
            if (connected) {
                if (mVideoHelper != null) {
                    switch (mVideoHelper.getState()) {
                        case ST_STOP:
                            update(true);
                            break;
                        case ST_PAUSE:
                            mVideoHelper.resumePlayback();
                            if (mVideoHelper.isControlDuration()) {
                                stopTasks();
                            }
                            break;
                        case ST_PLAY:
                            break;
                    }
                }
            } else {
                // Disconnect: a playing stream is paused. If it controls duration, a timer for its
                // remaining time keeps the content ending on schedule, e.g. 12000 ms left means
                // end or completion fires 12 s later.
                if (mVideoHelper != null) {
                    switch (mVideoHelper.getState()) {
                        case ST_PLAY:
                            mVideoHelper.pausePlayback();
                            if (mVideoHelper.isControlDuration()) {
                                startPluginDurationTask(mVideoHelper.getTimeToEnd());
                            }
                            break;
                        case ST_STOP:
                            break;
                        case ST_PAUSE:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void attach() {
        super.attach();
        // Connection events are observed only while attached; any paused stream resumes.
        CoreApplication.getController().getConnectionManager().addListener(this);
        if (mVideoHelper != null) {
            mVideoHelper.resumePlayback();
        }
    }

    @Override
    public void detach(boolean releaseCore) {
        super.detach(releaseCore);
        CoreApplication.getController().getConnectionManager().removeListener(this);
        // A full release destroys the web view, helper and timer; otherwise only the stream is
        // paused so attach() can resume it.
        if (releaseCore) {
            destroyWebView();
        } else {
            if (mVideoHelper != null) {
                mVideoHelper.pausePlayback();
            }
        }
    }

    @Override
    public void updateBounds(Bounds bounds) {
        super.updateBounds(bounds);
    }

    @Override
    protected void update(boolean forceUpdate) {
        // The page reloads only when the built URL differs from the loaded one, when forced, or
        // after a failure; otherwise this call is a no-op apart from the cache setting.
        if (mData != null) {
            WebSettings contentSettings = ((ContentSettingsPlugin) mData.getSettings()).getWebSettings();
            if (mWebView == null) {
                initWebView();
            }
            mWebView.setCacheEnabled(contentSettings.getUseWebCache());
            final String url = getUrlWithParams();
            if (!url.equalsIgnoreCase(mCurrentUrl) || forceUpdate || mDataFailed) {
                // Without a failure, a change of content type rebuilds the web view. After a
                // failure the view is reused and only the flag is cleared.
                if (!mDataFailed) {
                    if (mCurrentType != null) {
                        if (!mData.getType().equals(mCurrentType)) {
                            initWebView();
                        }
                    }
                } else {
                    mDataFailed = false;
                }
                if (mWebView == null) {
                    initWebView();
                }
                // A new URL means a new page, so the old page's load is stopped and its stream
                // helper is dropped.
                if (!url.equalsIgnoreCase(mCurrentUrl)) {
                    mWebView.stopLoading();
                    destroyVideoHelper();
                }

                doContentSettings();
                mCurrentType = mData.getType();
                mCurrentUrl = url;
                mWebView.stopLoading();
                mWebViewContainer.setVisibility(View.VISIBLE);
                mWebView.loadUrl(mCurrentUrl);

                // The content duration is multiplied by 1000 for the timer, e.g. 30 becomes 30000
                // ms; the timer ends the content unless the stream takes over.
                startPluginDurationTask(mData.getDuration() * 1000L);
            }
        }
    }

    private void doContentSettings() {
        TLog.d(TAG, "doContentSettings());");
        if (mData != null) {
            // The page comes from a file URL, so it is allowed to reach other file URLs and any
            // origin; rendering uses a software layer on a black background.
            mWebView.getView().setBackgroundColor(Color.BLACK);
            mWebView.setAllowFileAccessFromFileURLs(true);
            mWebView.setAllowUniversalAccessFromFileURLs(true);
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private String getUrlWithParams() {
        String url = Uri.fromFile(new File(mData.getPath())).toString() + "#"
                + WebUtils.preparePluginParam(mData.getConfig(), System.currentTimeMillis());

        return url;
    }

    @Override
    public void jsContentFailed() {
        TLog.dt(TAG, "jsContentFailed()");
        // Page callbacks arrive off the UI thread, so failure and finish are posted to the view
        // before they touch component state.
        getViewToRunOnUIThread().post(new Runnable() {
            @Override
            public void run() {
                failed(false);
            }
        });
    }

    @Override
    public void jsContentFinished() {
        TLog.d(TAG, "jsContentFinished()");
        getViewToRunOnUIThread().post(new Runnable() {
            @Override
            public void run() {
                end();
            }
        });
    }

    @Override
    public void onUnhandledKeyEvent(KeyEvent keyEvent) {
        // Unhandled keys are routed through the console handler, so they follow the same web log
        // level.
        onConsoleMessage("onUnhandledKeyEvent(): "+keyEvent.getKeyCode());
    }

    @Override
    public void handleKeyboard(boolean visible, int height) {
        super.handleKeyboard(visible, height);
        if(visible) {
            // Bottom padding equal to the keyboard height keeps the page above the on-screen
            // keyboard.
            mWebViewContainer.setPadding(0, 0, 0, height);
        } else {
            mWebViewContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onError(VideoSource source, VIDEO_ERR error) {
        // The page is told of any stream error through its global handler with the fixed code 100,
        // whatever VIDEO_ERR is; the URI is encoded inside the script and the whole script is
        // encoded again.
        String id = "javascript:" + WebUtils.encodeURL("window.onLookNativeStreamPlayerError('" + WebUtils.encodeURL(source.mURI.toString()) + "', " +100+ ")");
        mWebView.loadUrl(id);
    }

    @Override
    public void onCompletion(VideoSource source) {
        // Completion is reported to the page with the stream's URI, and the page decides what
        // follows.
        String id = "javascript:" + WebUtils.encodeURL("window.onLookNativeStreamPlayerFinished('" + source.mURI + "')");
        mWebView.loadUrl(id);
    }

    @Override
    public void onPrepared(VideoSource source) {
        // Once the stream is ready and controls duration, the fallback timer is cancelled so the
        // stream's own end governs.
        if (mVideoHelper.isControlDuration()) {
            stopTasks();
        }
    }

    private void initVideoHelper() {
        // The app config picks ExoPlayer when it names VIDEO_EXO and the system player otherwise;
        // the helper draws into the base component container.
        VideoFactory.VIDEO_IMPL_TYPE type =
                CoreApplication.getAppConfigData().videoPluginImpl.equals(VideoPluginImplType.VIDEO_EXO) ? VideoFactory.VIDEO_IMPL_TYPE.EXO : VideoFactory.VIDEO_IMPL_TYPE.SYSTEM;
        mVideoHelper = VideoFactory.getHelper(VideoFactory.VIDEO_TYPE.STREAM, type, CoreApplication.getAppConfigData().videoSaveLastFrame, mComponentContainer);
        mVideoHelper.setListener(this);
    }

    private void destroyVideoHelper() {
        if (mVideoHelper != null) {
            // The listener is detached before stopping, so the helper's later callbacks no longer
            // reach this component.
            mVideoHelper.setListener(null);
            mVideoHelper.stopPlayback();
            mVideoHelper.clear();
            mVideoHelper = null;
        }
    }

    private void startPluginDurationTask(long duration) {
        // Any running timer is cancelled first, so only one countdown is ever active.
        stopTasks();
        mPluginDurationTask = new StoppableTask<>();
        mPluginDurationTask.setListener(new StoppableTask.Listener<Long, Void>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground(Long... longs) {
                try {
                    // The background thread only sleeps for the given milliseconds; exceptions are
                    // swallowed and the result is always null.
                    Thread.sleep(longs[0]);
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // On expiry a playing stream is stopped and reported to the page as completed. A
                // stopped or paused stream, or no helper at all, ends the content directly.
                stopTask(mPluginDurationTask);
                mPluginDurationTask = null;
                if (mVideoHelper != null) {
                    switch (mVideoHelper.getState()) {
                        case ST_PLAY:
                            VideoSource source = mVideoHelper.getSource();
                            mVideoHelper.stopPlayback();
                            if (source != null) {
                                onCompletion(source);
                            }
                            break;
                        case ST_STOP:
                        case ST_PAUSE:
                            end();
                            break;
                    }
                } else {
                    end();
                }
            }
        });
        mPluginDurationTask.execute(duration);
    }

    private void stopTasks() {
        stopTask(mPluginDurationTask);
        mPluginDurationTask = null;
    }

    private void stopTask(StoppableTask task) {
        if (task != null) {
            // The listener is cleared before stopping, so a cancelled timer's expiry handling is
            // not reached through it.
            task.setListener(null);
            task.stop();
        }
    }
}
