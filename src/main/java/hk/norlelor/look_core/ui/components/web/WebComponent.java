/*
 * Shows web content in a component whose inflated layout holds a progress bar, a container for the
 * web view, an offline alert, a controls overlay and a PDF surface. update() compares the URL with
 * parameters against the last loaded one and, when it differs, a reload is asked for or the last
 * load failed, runs a background connectivity check. If the check passes, the URL is loaded. If it
 * fails, the offline alert shows for five seconds before failed(false) is called. Web view
 * callbacks drive the progress bar, the back control and history clearing. shouldProcessURL blocks
 * unsupported or restricted links and sends PDF links to the PDF surface. Connection and label
 * listeners are added in attach() and removed in detach().
 */
package hk.norlelor.look_core.ui.components.web;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.data.WebControlData;
import hk.norlelor.look_core.data.WebDataConfig;
import hk.norlelor.look_core.managers.LabelManager;
import hk.norlelor.look_core.managers.nw.ConnectionManager;
import hk.norlelor.look_core.ui.components.common.BaseComponent;
import hk.norlelor.look_core.ui.components.web.views.WebView;
import hk.norlelor.look_core.ui.components.web.views.WebViewHelper;
import hk.norlelor.look_core.ui.components.web.views.WebViewListener;
import hk.norlelor.look_core.ui.components.web.views.controls.WebControlsOverlay;
import hk.norlelor.look_core.ui.custom.OfflineAlertView;
import hk.norlelor.look_core.ui.custom.PdfSurfaceView;
import hk.norlelor.look_core.utils.StoppableTask;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.Utils;
import hk.norlelor.look_core.utils.WebUtils;

import java.util.Objects;

import look.model.ContentSettingsWeb;
import look.model.ContentType;
import look.model.WebLogLevel;
import look.model.WebSettings;
import look.ui.Bounds;

public class WebComponent extends BaseComponent implements WebViewListener, ConnectionManager.Listener, WebControlsOverlay.Listener, LabelManager.Listener {

    private static final String TAG = "WebComponent";

    /**
     * Fraction of the smaller bounds side used as the progress bar height. For example, a smaller
     * side of 1080 px gives 10.8, which truncates to 10 px.
     */
    private static final float PROGRESSBAR_HEIGHT_PERCENT = 0.01f;

    /**
     * Format used for every line that onConsoleMessage writes to the log.
     */
    private static final String CONSOLE_MSG = "CMsg: %s";

    private FrameLayout mWebViewContainer;
    private RoundCornerProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * URL with parameters that was last handed to the preload task, compared case-insensitively.
     * destroyWebView nulls it, so the next update() always treats the URL as new.
     */
    private String mCurrentUrl;
    private OfflineAlertView mOfflineAlert;
    private WebControlsOverlay mWebControlOverlay;
    private PdfSurfaceView mPdfSurface;
    /**
     * Content type of the last load. When it changes, update() rebuilds the web view.
     */
    private ContentType mCurrentType;
    private WebDataConfig mWebDataConfig;
    private StoppableTask<Void, Boolean> mPreloadTask;
    private StoppableTask<Void, Void> mNoConnectionTask;
    /**
     * Set when a different URL starts loading. The next load end or failure then drops the history
     * left by the previous URL, and the back control stays hidden until then.
     */
    private boolean mClearHistoryOnLoadEnd;

    /**
     * Set by doContentSettings. It makes the preload task test connectivity before loading.
     */
    private boolean mShouldCheckNetwork;
    /**
     * Set by doContentSettings. restartProgress shows the bar only while this is true.
     */
    private boolean mShouldShowProgress;

    public WebComponent(Context context) {
        super(context);
        init(context);
    }

    public WebComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated into the inherited mComponentContainer, so every findViewById below
     * depends on ids in component_web. The web view itself is created in code, not inflated.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater).inflate(R.layout.component_web, mComponentContainer);

        mProgressBar = findViewById(R.id.id_progress);
        mWebViewContainer = findViewById(R.id.id_webview_container);
        mOfflineAlert = findViewById(R.id.id_offline_alert);
        mWebControlOverlay = findViewById(R.id.id_webview_controls_overlay);
        mPdfSurface = findViewById(R.id.id_webview_pdf_surface);

        mPdfSurface.setListener(new PdfSurfaceView.Listener() {
            @Override
            public void onComplete() {
                mPdfSurface.stopLoading();
                mPdfSurface.setVisibility(GONE);
            }

            @Override
            public void onShowProgress(boolean show) {
                // PDF progress goes through the inherited showProgressBar, not through
                // mProgressBar, which tracks page loads.
                showProgressBar(show, true);
            }
        });

        initWebView();
    }

    private void initWebView() {
        // Any existing web view is torn down first, so the container never holds two web views.
        destroyWebView();
        mWebView = WebViewHelper.getWebView(CoreApplication.getUIContext());
        mWebView.initWebView();
        mWebView.setWebViewListener(this);
        View webView = mWebView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        mWebViewContainer.addView(webView);
    }

    /**
     * Resets the URL and the failure flag so the next update() reloads from scratch. Pending tasks
     * are stopped so their callbacks cannot reach a web view that is gone.
     */
    private void destroyWebView() {
        if (mWebView != null) {
            mWebViewContainer.removeView(mWebView.getView());
            mWebView.destroyWebView();
            mWebView = null;
        }
        mCurrentUrl = null;
        mDataFailed = false;
        stopTasks();
    }

    @Override
    public void attach() {
        super.attach();
        CoreApplication.getController().getConnectionManager().addListener(this);
        mWebControlOverlay.setListener(this);
        CoreApplication.getLabelManager().addListener(this);
    }

    @Override
    public void detach(final boolean destroyView) {
        super.detach(destroyView);
        CoreApplication.getController().getConnectionManager().removeListener(this);

        // The overlay and the web view are torn down only with destroyView; a detach without it is
        // followed by attach() on the same data, which does not rebuild the controls.
        if (destroyView) {
            mWebControlOverlay.destroy();
            destroyWebView();
        }

        CoreApplication.getLabelManager().removeListener(this);
    }

    @Override
    public void updateBounds(Bounds newBounds) {
        // Each child overlay sizes itself from the new bounds.
        super.updateBounds(newBounds);
        mPdfSurface.updateBounds(newBounds);
        mWebControlOverlay.updateBounds(newBounds);
        mOfflineAlert.updateBounds(newBounds);
    }

    @Override
    protected void update(boolean reload) {
        if (mData != null) {
            updateProgressColor();

            // Assumes the settings of this component's data are always ContentSettingsWeb.
            WebSettings webSettings = ((ContentSettingsWeb) mData.getSettings()).getWebSettings();
            // The web view can be null here after detach(true).
            if (mWebView == null) {
                initWebView();
            }
            mWebView.setCacheEnabled(webSettings.getUseWebCache());
            // The config must be parsed before getUrlWithParams, because the URL parameters are
            // built from it.
            mWebDataConfig = WebUtils.parseWebDataConfig(mData.getConfig());

            String newUrl = getUrlWithParams();

            if (!newUrl.equalsIgnoreCase(mCurrentUrl) || reload || mDataFailed) {
                // After a failure, the flag is cleared instead of comparing types. Otherwise a
                // type change rebuilds the web view, and that also nulls mCurrentUrl.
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

                // With mCurrentUrl null after a rebuild, this comparison is false. A rebuilt web
                // view therefore always gets its history cleared on the next load end.
                if (!newUrl.equalsIgnoreCase(mCurrentUrl)) {
                    mWebView.stopLoading();
                    mClearHistoryOnLoadEnd = true;
                }

                doContentSettings();

                // Type and URL are recorded before the preload starts, because onPostExecute and
                // onLoadFailed read mCurrentUrl.
                mCurrentType = mData.getType();
                mCurrentUrl = newUrl;

                mWebView.stopLoading();
                hideProgress();
                startPreloadTask();
            } else {
                // An unchanged URL cancels any pending history clear.
                mClearHistoryOnLoadEnd = false;
            }

            mWebControlOverlay.updateData(mWebDataConfig);

            // While a history clear is pending, the history still holds the previous URL's pages,
            // so a back control would lead there.
            if (mClearHistoryOnLoadEnd) {
                mWebControlOverlay.showBackControl(false);
            } else {
                mWebControlOverlay.showBackControl(mWebView.canGoBack());
            }
        }
    }

    private void doContentSettings() {
        // Every load resets the background to white and turns on both the network check and the
        // progress bar.
        TLog.d(TAG, "doContentSettings());");
        if (mData != null) {
            mWebView.getView().setBackgroundColor(Color.WHITE);

            mShouldCheckNetwork = true;
            mShouldShowProgress = true;

            // File-URL access to other files and origins is allowed only in debug builds.
            if (Utils.isDebugBuild()) {
                mWebView.setAllowFileAccessFromFileURLs(true);
                mWebView.setAllowUniversalAccessFromFileURLs(true);
            } else {
                mWebView.setAllowFileAccessFromFileURLs(false);
                mWebView.setAllowUniversalAccessFromFileURLs(false);
            }
        }
    }

    private String getUrlWithParams() {
        // Reads mData and mWebDataConfig, so both must already be set.
        return WebUtils.prepareUtmMarks(mData.getPath(), mWebDataConfig);
    }

    /**
     * The bar height comes from the current bounds. The container's top margin is set to the same
     * height so the page starts below the bar instead of under it.
     */
    private void restartProgress() {
        if (mShouldShowProgress) {
            mProgressBar.setVisibility(VISIBLE);
            mProgressBar.setProgress(0.0f);
            int progressBarHeight = (int) (mBounds.minSide() * PROGRESSBAR_HEIGHT_PERCENT);
            ((FrameLayout.LayoutParams) mProgressBar.getLayoutParams()).height = progressBarHeight;
            ((FrameLayout.LayoutParams) mWebViewContainer.getLayoutParams()).topMargin = progressBarHeight;
        }
    }

    /**
     * The top margin is reset to 0, so the web view again fills the space the bar took.
     */
    private void hideProgress() {
        mProgressBar.setProgress(0.0f);
        mProgressBar.setVisibility(GONE);
        ((FrameLayout.LayoutParams) mWebViewContainer.getLayoutParams()).topMargin = 0;
    }

    private void updateProgressColor() {
        // The bar takes the label color; onLabelDataUpdated calls this again when label data
        // changes.
        int labelColor = CoreApplication.getLabelManager().getLabelColor(getContext());
        mProgressBar.setProgressColor(labelColor);
    }

    @Override
    public void onLoadStart(String url) {
        TLog.d(TAG, "onLoadStart() -> url = " + url);

        // While a history clear is pending, the back control is left hidden.
        if (!mClearHistoryOnLoadEnd) {
            mWebControlOverlay.showBackControl(mWebView.canGoBack());
        }
    }

    @Override
    public void onLoadEnd(String url) {
        TLog.d(TAG, "onLoadEnd() -> url = " + url);

        // History is cleared only once, at the end of the first load after a URL change, so back
        // cannot return to the previous URL.
        if (mClearHistoryOnLoadEnd) {
            mWebView.clearHistory();
            mClearHistoryOnLoadEnd = false;
        }

        mWebControlOverlay.showBackControl(mWebView.canGoBack());
    }

    @Override
    public void onLoadFailed(String url) {
        TLog.d(TAG, "onLoadFailed() -> url = " + url);

        // Only a failure of the main URL counts, and only while mDataFailed is not already set.
        // Failures of other URLs are only logged.
        if (url.equalsIgnoreCase(mCurrentUrl) && !mDataFailed) {
            mWebView.stopLoading();
            failed(false);
        }

        // A failed load also ends the pending history clear, then shows the back control according
        // to whatever history remains.
        if (mClearHistoryOnLoadEnd) {
            mWebView.clearHistory();
            mClearHistoryOnLoadEnd = false;
            mWebControlOverlay.showBackControl(mWebView.canGoBack());
        }
    }

    @Override
    public void onProgressChanged(final int progress) {
        TLog.d(TAG, "onProgressChanged() ->  progress = " + progress);

        // Progress runs up to 100. Reaching 100 hides the bar and removes its top margin.
        mProgressBar.setProgress(progress);

        if (progress == 100) {
            hideProgress();
        }
    }

    @Override
    public void onConsoleMessage(String msg) {
        // Messages are logged only at the CONSOLE or FILE level from the app config. Any other
        // level drops them.
        WebLogLevel logLevel = CoreApplication.getAppConfigData().webLogLevel;

        switch (logLevel) {
            case CONSOLE: {
                TLog.d(TAG, String.format(CONSOLE_MSG, msg));
            }
            break;
            case FILE: {
                TLog.dt(TAG, String.format(CONSOLE_MSG, msg));
            }
            break;
        }
    }

    @Override
    public void onUnhandledKeyEvent(KeyEvent event) {
        // Unhandled keys are only logged, through the same console logging.
        onConsoleMessage("onUnhandledKeyEvent(): " + event.getKeyCode());
    }

    private void onLoadPDF(String url) {
        // The surface is made visible before loading. Its listener hides it again on completion.
        mPdfSurface.setVisibility(VISIBLE);
        mPdfSurface.onLoadPDF(url);
    }

    @Override
    public void onNetworkConnectionChanged(boolean connected) {
        // Only a reconnect with data present forces a reload. Losing the connection is ignored
        // here.
        if (connected && mData != null) {
            update(true);
        }
    }

    @Override
    public boolean shouldProcessURL(String url) {
        if (Utils.isLinkUnsupported(url)) {
            onConsoleMessage("Trying to open unsupported scheme: " + url);
            return false;
        }

        // mWebDataConfig is set in update(), which has to run before any URL is checked.
        if (mWebDataConfig.mUseRestrictions) {
            if (!WebUtils.checkRestrictions(mWebDataConfig.mWebRestrictionData, url)) {
                onConsoleMessage("Url doesn't allow by restrictions: " + url);
                return false;
            }
        }

        if (Utils.isLinkOnPdfFile(url)) {
            onLoadPDF(url);
            // PDF links open on the PDF surface, and the web view stays on its current page.
            return false;
        }

        return true;
    }

    @Override
    public void onWebControl(WebControlData data) {
        switch (data.mType) {
            case CTRL_BACK: {
                // Back only acts when there is history, then refreshes the control so it hides on
                // the first page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    mWebControlOverlay.showBackControl(mWebView.canGoBack());
                }
            }
            break;
            case CTRL_REFRESH: {
                mWebView.reload();
            }
            break;
        }
    }

    @Override
    public void handleKeyboard(boolean isOpen, int keyboardHeight) {
        super.handleKeyboard(isOpen, keyboardHeight);
        if (isOpen) {
            // Bottom padding equal to the keyboard height keeps the page above the keyboard.
            mWebViewContainer.setPadding(0, 0, 0, keyboardHeight);
        } else {
            mWebViewContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        boolean isDone = false;

        if (mWebView.canGoBack()) {
            mWebView.goBack();
            isDone = true;
        }

        return isDone;
    }
////////////////////////////////////////// TASKS ///////////////////////////////////////////////////

    private void startPreloadTask() {
        // Both tasks are stopped first, so only one check or offline wait runs at a time.
        stopTasks();
        mPreloadTask = new StoppableTask<>();
        mPreloadTask.setListener(new StoppableTask.Listener<Void, Boolean>() {
            @Override
            public void onPreExecute() {
                // The offline alert is hidden before the progress bar restarts.
                mOfflineAlert.setVisibility(GONE);
                restartProgress();
            }

            @Override
            public Boolean doInBackground(Void... params) {
                // Without a network check, the result stays true and the page loads directly.
                boolean res = true;

                if (mShouldCheckNetwork) {
                    if (CoreApplication.getAppConfigData().useLocalNetworkCheck) {
                        res = Utils.checkInternetConnectionInLocalNetwork(CoreApplication.getContext());
                    } else {
                        res = Utils.checkInternetConnection(CoreApplication.getContext());
                    }

                    // Offline HTML content can still be shown from the web cache
                    if (!res) {
                        // When the check fails, HTML content with the web cache enabled still
                        // counts as success and loads from the cache.
                        ContentSettingsWeb settings = (ContentSettingsWeb) mData.getSettings();
                        WebSettings ws = settings.getWebSettings();
                        if (ContentType.HTML.equals(mData.getType()) && ws.getUseWebCache()) {
                            res = true;
                        }
                    }
                }
                return res;
            }

            @Override
            public void onPostExecute(final Boolean success) {
                // The finished task detaches its own listener and clears its field, so a later
                // stopTasks has nothing to stop.
                stopTask(mPreloadTask);
                mPreloadTask = null;

                if (success) {
                    mWebViewContainer.setVisibility(VISIBLE);
                    mWebView.loadUrl(mCurrentUrl);
                } else {
                    // On failure, the web view container and the progress bar are hidden before
                    // the offline wait starts.
                    mWebViewContainer.setVisibility(GONE);
                    hideProgress();
                    startNoConnectionTask();
                }
            }
        });
        mPreloadTask.executeAsync();
    }

    private void startNoConnectionTask() {
        // No stopTasks call here. The only caller is the preload's onPostExecute, which has
        // already cleared mPreloadTask.
        mNoConnectionTask = new StoppableTask<>();
        mNoConnectionTask.setListener(new StoppableTask.Listener<Void, Void>() {
            @Override
            public void onPreExecute() {
                mOfflineAlert.setVisibility(VISIBLE);
            }

            @Override
            public Void doInBackground(Void... params) {
                try {
                    // The alert stays up for 5000 ms. An interrupt ends the wait early and is
                    // swallowed.
                    Thread.sleep(5000);
                } catch (Exception e) {/*NOP*/ }

                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                mOfflineAlert.setVisibility(GONE);
                // The component is reported as failed only after the alert has been shown and
                // hidden.
                failed(false);

                stopTask(mNoConnectionTask);
                mNoConnectionTask = null;
            }
        });
        mNoConnectionTask.executeAsync();
    }

    private void stopTasks() {
        // Each field is nulled after stopping, so starting a task later creates a fresh one.
        stopTask(mPreloadTask);
        mPreloadTask = null;

        stopTask(mNoConnectionTask);
        mNoConnectionTask = null;
    }

    private void stopTask(StoppableTask task) {
        if (task != null) {
            // The listener is cleared before stop, so the component's callbacks are detached
            // first.
            task.setListener(null);
            task.stop();
        }
    }

    @Override
    public void onLabelDataUpdated() {
        updateProgressColor();
    }
}
