/*
 * Hosts the player screen, whose child views (layout, activation, loader, settings alert, util
 * overlay, sleep overlay) are switched by messages the controller posts through UIHandler and
 * handleMessage. Each doShow* method and doSleep(true) hides the competing views, shows its own
 * and records a UI_STATE, which survives recreation as a saved ordinal. onResume wires the
 * listeners and hands the controller a context provider and the handler. onPause unhooks them and
 * passes mPauseData, which holds the reason for leaving and is set just before another activity or
 * app is started. Touch, layout, keyboard and content callbacks are forwarded to the controller or
 * the child views.
 */
package hk.norlelor.look_core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.CoreController;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.UIContextProvider;
import hk.norlelor.look_core.UIHandler;
import hk.norlelor.look_core.UI_STATE;
import hk.norlelor.look_core.data.ForeignAppData;
import hk.norlelor.look_core.data.UIPauseData;
import hk.norlelor.look_core.data.UI_PAUSE_REASON;
import hk.norlelor.look_core.ui.custom.ActivationView;
import hk.norlelor.look_core.ui.custom.LoaderView;
import hk.norlelor.look_core.ui.custom.OfflineSettingsAlertView;
import hk.norlelor.look_core.ui.custom.SleepOverlay;
import hk.norlelor.look_core.ui.custom.UtilOverlay;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.Utils;

import look.model.PinSetting;
import look.model.ScreenOrientation;
import look.model.ui.PayloadContentSettingsUpdate;
import look.model.ui.PayloadContentUpdate;
import look.model.ui.PayloadDownloadStatus;
import look.model.ui.PayloadInitialization;
import look.model.ui.PayloadSceneUpdate;
import look.model.ui.PayloadWidgetsUpdate;
import look.ui.Bounds;
import look.utils.screenshot.ScreenshotData;

public class CoreActivity extends AppCompatActivity
        implements Handler.Callback, TouchDetector.Listener, LayoutView.Listener,
        UtilOverlay.Listener, GlobalLayoutManager.Listener
{
    private static final String TAG = CoreActivity.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores the UI_STATE ordinal that onCreate reads
     * back.
     */
    private static final String STATE_TAG_CURRENT_STATE = "state_current";

    /**
     * core UI
     */
    private LayoutView mLayoutView;
    private ActivationView mActivationView;
    private LoaderView mLoaderView;
    private OfflineSettingsAlertView mOfflineSettingsAlertView;
    private UtilOverlay mUtilOverlay;
    private SleepOverlay mSleepOverlay;

    private TouchDetector mTouchDetector;
    private UIHandler mUIHandler;
    private GlobalLayoutManager mGlobalLayoutManager;

    /**
     * Current screen state, set only through setState; it is saved in onSaveInstanceState and
     * checked by onBackPressed.
     */
    private UI_STATE mCurrentState;

    /**
     * Reason for the next pause, handed to the controller in onPause and then replaced by a
     * default instance. The paths that start another activity or app set it first, so the onPause
     * they trigger reports why the screen was left.
     */
    private UIPauseData mPauseData = new UIPauseData();

    /**
     * provides the activity context to the controller
     */
    private UIContextProvider mUIContextProvider = () -> CoreActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_look);

        mLayoutView = findViewById(R.id.id_layout_container);
        mActivationView = findViewById(R.id.id_activation_view);
        mLoaderView = findViewById(R.id.id_loader_view);
        mOfflineSettingsAlertView = findViewById(R.id.id_popup);
        mUtilOverlay = findViewById(R.id.id_util_overlay);
        mSleepOverlay = findViewById(R.id.id_sleep_overlay);

        mTouchDetector = new TouchDetector();
        // Passes this activity, which implements Handler.Callback through handleMessage.
        mUIHandler = new UIHandler(this);
        // Watches the decor view so that size and keyboard changes reach onUpdateBounds and
        // onKeyboardChanged once listening starts in onResume.
        mGlobalLayoutManager = new GlobalLayoutManager(getWindow().getDecorView());

        UI_STATE prev = null;
        // A fresh start begins in ST_UNDEFINED, while a recreation restores the saved ordinal, so
        // a value equal to ST_CONTENT's ordinal gives back ST_CONTENT. Because the state is stored
        // as an ordinal, saved bundles depend on the enum's declaration order.
        if (savedInstanceState == null) {
            prev = UI_STATE.ST_UNDEFINED;
        } else {
            prev = UI_STATE.values()[savedInstanceState.getInt(STATE_TAG_CURRENT_STATE)];
        }

        // An undefined state shows the loader; any other restored state is only recorded, and no
        // view is switched here.
        if (UI_STATE.ST_UNDEFINED.equals(prev)) {
            doShowLoader();
        } else {
            setState(prev);
        }

        TLog.dt(TAG, "onCreate() -> mCurrentState = " + mCurrentState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TLog.dt(TAG, "onResume()");

        // Fullscreen and immersive flags are applied on every resume, not only once, so returning
        // from the permission, settings or foreign app screens leaves the window fullscreen again.
        hideNavigationControls();
        // Listeners are attached here and cleared in onPause, so callbacks reach the activity only
        // between resume and pause.
        mTouchDetector.setListener(this);
        mUtilOverlay.setListener(this);
        mLayoutView.setListener(this);
        mGlobalLayoutManager.setListener(this);

        mGlobalLayoutManager.onResume();
        mUtilOverlay.onResume();

        // Hands the controller the context provider and the handler that delivers its messages to
        // handleMessage.
        CoreApplication.getController().onResume(mUIContextProvider, mUIHandler);

    }

    @Override
    protected void onPause() {
        super.onPause();
        TLog.dt(TAG, "onPause() -> mPauseReason = " + mPauseData.mReason);
        mTouchDetector.setListener(null);
        mUtilOverlay.setListener(null);
        mLayoutView.setListener(null);
        mLayoutView.onPause();

        mGlobalLayoutManager.setListener(null);
        mGlobalLayoutManager.onPause();

        // The controller receives the recorded pause reason; the field is then reset, so a later
        // pause without a new reason reports the default.
        CoreApplication.getController().onPause(mPauseData);

        mPauseData = new UIPauseData();
    }

    @Override
    public void onStop() {
        super.onStop();
        TLog.dt(TAG, "onStop()");
    }

    /**
     * Saves the current UI state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mCurrentState is never null here, because onCreate always sets it through doShowLoader
        // or setState.
        outState.putInt(STATE_TAG_CURRENT_STATE, mCurrentState.ordinal());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        TLog.dt(TAG, "onLowMemory()");
    }

    @Override
    public void onTrimMemory(int trimLevel) {
        super.onTrimMemory(trimLevel);

        TLog.dt(TAG, "onTrimMemory() -> level = " + trimLevel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // In content state the layout view gets the back key first. The default back behaviour
        // runs only when the config does not ignore the back key and nothing consumed it; for
        // example, ignoreBackKey false with onBackKeyPressed returning false lets super finish the
        // activity.
        boolean result = false;
        if (UI_STATE.ST_CONTENT.equals(mCurrentState)) {
            result = mLayoutView.onBackKeyPressed();
        }

        if (!CoreApplication.getAppConfigData().ignoreBackKey && !result) {
            super.onBackPressed();
        }
    }

    /**
     * Puts the window in fullscreen, keeps the screen on and hides the status and navigation bars
     * in sticky immersive mode. It is called on resume and on every overlay touch, so the bars are
     * hidden again after they have been revealed.
     */
    private void hideNavigationControls() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // 0x8 has no public View constant
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | 0x8);

    }

    @Override
    public boolean handleMessage(Message msg) {
        String tagStr;
        // Maps msg.what to a UI_MSGS value. Every handled case returns true, while unknown values
        // return false so that the Handler's own handleMessage may take them.
        switch (UIHandler.UI_MSGS.getValue(msg.what)) {
            case UI_PERMISSIONS: {
                TLog.dt(TAG, "handleMessage() -> UI_PERMISSIONS");
                doShowPermission();
                break;
            }
            case UI_SHOW_NO_NETWORK: {
                TLog.dt(TAG, "handleMessage() -> UI_SHOW_NO_NETWORK");
                final Context context = CoreApplication.getContext();
                // A null intent means there is no network settings screen to open, so only a toast
                // is shown.
                final Intent offlineSettings = Utils.getNWSettingsIntent(context);
                if (offlineSettings != null) {
                    mOfflineSettingsAlertView.show(v -> {
                        // The pause reason and the settings package are recorded before
                        // startActivity, so the onPause it triggers reports them.
                        mPauseData = new UIPauseData(UI_PAUSE_REASON.SETTINGS,
                                Utils.getPackageName(context, offlineSettings));
                        startActivity(offlineSettings);
                        mOfflineSettingsAlertView.hide();
                    });
                } else {
                    Toast.makeText(this, "No network", Toast.LENGTH_LONG).show();
                }

                break;
            }
            case UI_SHOW_ACTIVATION_UPDATE: {
                PayloadInitialization payload = (PayloadInitialization) msg.obj;
                // Adds a log suffix only when a code is present; for example, code 1234 gives ";
                // code = 1234".
                tagStr = (payload != null && payload.getCode() != null)
                        ? "; code = " + payload.getCode()
                        : "";
                TLog.dt(TAG, "handleMessage() -> UI_SHOW_ACTIVATION" + tagStr);
                doShowActivation(payload);
                break;
            }
            case UI_DOWNLOADING: {
                final PayloadDownloadStatus pds = (PayloadDownloadStatus) msg.obj;

                // Progress is logged only while downloading, but the payload goes to the layout
                // view either way.
                tagStr = pds.isDownloading() ? " percent = " + pds.getProgress() : "";

                TLog.dt(TAG, "handleMessage() -> UI_DOWNLOADING = " + pds.isDownloading()
                        + tagStr);

                mLayoutView.updateDownloadStatus(pds);

                break;
            }
            case UI_UPDATE_SCENE:
                PayloadSceneUpdate suPayload = (PayloadSceneUpdate) msg.obj;

                // A scene update switches the whole screen to content. Null payloads are ignored
                // here and in the content, settings and widget cases below.
                if (suPayload != null) {
                    doShowContent(suPayload);
                }
                break;
            case UI_UPDATE_CONTENT:
                PayloadContentUpdate cuPayload = (PayloadContentUpdate) msg.obj;

                if (cuPayload != null) {
                    mLayoutView.updateContent(cuPayload);
                }
                break;
            case UI_UPDATE_CONTENT_SETTINGS:
                PayloadContentSettingsUpdate cuPayload1 = (PayloadContentSettingsUpdate) msg.obj;
                if (cuPayload1 != null) {
                    mLayoutView.updateContentSettings(cuPayload1);
                }
                break;
            case UI_UPDATE_WIDGETS:
                PayloadWidgetsUpdate wuPayload = (PayloadWidgetsUpdate) msg.obj;

                if (wuPayload != null) {
                    mLayoutView.updateWidgets(wuPayload);
                }
                break;
            case UI_CHANGE_ORIENTATION:
                // The model orientation is converted to an Android orientation constant, which
                // doSetOrientation applies only if it differs from the current one.
                doSetOrientation(Utils.getAndroidOrientation((ScreenOrientation) msg.obj));
                break;
            case UI_ENABLE_WATERMARK:
                // msg.obj carries a boxed Boolean here, which the cast unboxes.
                final boolean enableWatermark = (boolean) msg.obj;
                TLog.dt(TAG, "handleMessage() -> UI_ENABLE_WATERMARK; enableWatermark = " + enableWatermark);
                mUtilOverlay.setWatermarkEnabled(enableWatermark);
                break;
            case UI_SLEEP:
                TLog.dt(TAG, "handleMessage() -> UI_SLEEP");
                // True enters sleep; false only clears the sleep overlay and keeps the current
                // state.
                doSleep((boolean) msg.obj);
                break;
            case UI_REQUEST_SCREEN_BITMAP: {
                TLog.dt(TAG, "handleMessage() -> UI_REQUEST_SCREEN_BITMAP");
                ScreenshotData payload = (ScreenshotData) msg.obj;
                if (payload != null) {
                    // The root view's drawing cache is enabled just long enough to read it. The
                    // bitmap is copied, immutably, before the cache is disabled, so the saved copy
                    // stays valid after the view releases its cache.
                    View rootView = getWindow().getDecorView().getRootView();
                    //Enable view to be processed for screen shot.
                    rootView.setDrawingCacheEnabled(true);
                    //Get the screen shot.
                    final Bitmap bm = rootView.getDrawingCache();
                    final Bitmap bitmap = bm.copy(bm.getConfig(), false);

                    CoreApplication.getController().saveScreenShotBitmap(payload, bitmap);
                    //Need to disable that again.
                    rootView.setDrawingCacheEnabled(false);
                }
            }
            break;
            case UI_WATCHDOG:
                // Relays the watchdog message to the controller.
                CoreApplication.getController().watchDog();
                break;
            case UI_DEVICE_BLOCKED:
                TLog.dt(TAG, "handleMessage() -> UI_DEVICE_BLOCKED");
                doShowDeviceBlockedUI();
                break;
            default:
                return false;
        }

        return true;
    }

    private void setState(UI_STATE state) {
        // Assigns only on a change; the first call, made while mCurrentState is null, always
        // assigns because equals(null) is false.
        if (!state.equals(mCurrentState)) {
            mCurrentState = state;
        }
    }

    /**
     * Clears every other view, records the permissions pause reason and opens PermissionActivity
     * for a result. onActivityResult finishes this activity unless that result is RESULT_OK.
     */
    private void doShowPermission() {
        mOfflineSettingsAlertView.hide();
        mLayoutView.hide();
        mUtilOverlay.showWatermark(false);
        mActivationView.hide();
        mLoaderView.hideForPermissions();

        setState(UI_STATE.ST_PERMISSION);

        mPauseData = new UIPauseData(UI_PAUSE_REASON.PERMISSIONS);
        startActivityForResult(new Intent(CoreActivity.this, PermissionActivity.class),
                PermissionActivity.PERMISSION_REQUEST_CODE);
    }

    /**
     * Entering sleep closes the soft keyboard and hides every other view before the overlay covers
     * the screen; waking only hides the overlay.
     */
    private void doSleep(boolean sleep) {
        if (sleep) {
            Utils.hideSoftInput(this, getCurrentFocus());

            mOfflineSettingsAlertView.hide();
            mLayoutView.hide();
            mUtilOverlay.showWatermark(false);
            mActivationView.hide();
            mLoaderView.hide();

            setState(UI_STATE.ST_SLEEP);
        }

        mSleepOverlay.sleep(sleep);
    }

    private void doShowLoader() {
        // The overlay is woken first so it cannot cover the loader. The state returns to
        // ST_UNDEFINED, the same value onCreate uses to show the loader after a recreation.
        Utils.hideSoftInput(this, getCurrentFocus());
        doSleep(false);

        mOfflineSettingsAlertView.hide();
        mLayoutView.hide();
        mUtilOverlay.showWatermark(false);
        mActivationView.hide();
        mLoaderView.show();

        setState(UI_STATE.ST_UNDEFINED);
    }

    private void doShowActivation(PayloadInitialization payload) {
        Utils.hideSoftInput(this, getCurrentFocus());
        // Activation is always shown in landscape, whatever orientation the content last
        // requested.
        doSetOrientation(Utils.getAndroidOrientation(ScreenOrientation.Landscape));
        doSleep(false);

        mOfflineSettingsAlertView.hide();
        mLayoutView.hide();
        mUtilOverlay.showWatermark(false);
        mLoaderView.hide();
        mActivationView.show(payload);

        setState(UI_STATE.ST_ACTIVATION);
    }

    private void doShowContent(PayloadSceneUpdate payload) {
        Utils.hideSoftInput(this, getCurrentFocus());

        mOfflineSettingsAlertView.hide();
        // Content and the blocked screen are the only states that turn the watermark on; every
        // other state turns it off.
        mUtilOverlay.showWatermark(true);
        doSleep(false);
        mLoaderView.hide();
        mActivationView.hide();
        mLayoutView.show();
        // The layout view is made visible before the new scene is applied to it.
        mLayoutView.updateScene(payload.getScene());

        setState(UI_STATE.ST_CONTENT);
    }

    private void doShowDeviceBlockedUI() {
        Utils.hideSoftInput(this, getCurrentFocus());

        doSleep(false);

        mOfflineSettingsAlertView.hide();
        mLayoutView.hide();
        mUtilOverlay.showWatermark(true);
        mActivationView.hide();
        // The loader view also serves as the blocked screen.
        mLoaderView.showBlockedUI();

        setState(UI_STATE.ST_BLOCKED);
    }

    @Override
    public void onOverlayTouch(boolean singleTab) {
        hideNavigationControls();

        // Only a single tap acts, and it is ignored while the sleep overlay is visible. A foreign
        // app is launched only with overlay permission and an enabled foreign app entry. The pause
        // reason is recorded only when the launch reports success, so a failed launch leaves the
        // default.
        if (singleTab) {
            if (mSleepOverlay.getVisibility() == View.VISIBLE) {
                return;
            }

            final CoreController controller = CoreApplication.getController();
            if (controller.getPermissionUIHandler().hasOverlayPermission(this)) {
                ForeignAppData fData = controller.getForeignAppData();
                if (fData != null && fData.mUseForeignApp) {
                    Intent i = fData.mAppIntent;
                    final boolean fAppLaunched = Utils.launchForeignApp(CoreApplication.getContext(), i);
                    if (fAppLaunched) {
                        mPauseData = new UIPauseData(UI_PAUSE_REASON.FOREIGN_APP, fData);
                    }
                }
            }
        }
    }

    @Override
    public void onBackDoorAction() {
        PinSetting pinSettings = CoreApplication.getController().getPinSettings();
        // A PIN dialog guards the settings when a PIN is enabled and set; otherwise the settings
        // open directly.
        if (pinSettings.isEnabled() && pinSettings.getValue() != null) {
            mUtilOverlay.showPinDialog(pinSettings.getValue());
        } else {
            onShouldShowSettings();
        }
    }

    private void doSetOrientation(int androidOrientation) {
        // setRequestedOrientation is called only when the value differs; for example, requesting
        // landscape while landscape is already requested does nothing.
        int curOrientation = getRequestedOrientation();
        if (curOrientation != androidOrientation) {
            TLog.dt(TAG, "doSetOrientation(): current = " + curOrientation + "; new = " + androidOrientation);
            setRequestedOrientation(androidOrientation);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch without consuming it, and normal dispatch always follows.
        mTouchDetector.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK from the permission screen, including cancellation,
        // closes this activity.
        if (requestCode == PermissionActivity.PERMISSION_REQUEST_CODE && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onContentFailed(String layerId, String contentId) {
        TLog.dt(TAG, "onContentFailed() -> id = " + contentId);

        // The controller takes the content id before the layer id, the reverse of this callback's
        // order.
        CoreApplication.getController().onContentFailed(contentId, layerId);
    }

    @Override
    public void onContentEnd(String layerId, String contentId) {
        TLog.d(TAG, "onContentFinished() -> id = " + contentId);
        CoreApplication.getController().onContentFinished(contentId, layerId);
    }

    @Override
    public void onWidget(String widgetId) {
        TLog.d(TAG, "onWidgetAction()");
        CoreApplication.getController().onWidget(widgetId);
    }

    @Override
    public boolean isContentTimerEnabled() {
        // Whether content timers are shown comes from the app config, not from layer state.
        return CoreApplication.getAppConfigData().showContentTimer;
    }

    @Override
    public void onLayerInteraction(String layerId, long ts) {
        // Interaction timestamps are kept per layer in the UI handler.
        mUIHandler.setLastInteractionTS(layerId, ts);
    }

    @Override
    public void onShouldShowSettings() {
        // prefer the Android TV settings app, fall back to the generic settings screen
        Intent androidTVIntent = getPackageManager()
                .getLaunchIntentForPackage("com.android.tv.settings");
        if (androidTVIntent == null) {
            androidTVIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }

        // A null package name means nothing resolves the intent, so a toast is shown instead of
        // switching. Otherwise the settings package is recorded as the pause reason before the
        // intent is started.
        String pckgName = Utils.getPackageName(this, androidTVIntent);
        boolean shouldSwitch = pckgName != null;

        if (shouldSwitch) {
            TLog.d(TAG, "onShouldShowSettings() -> Go to settings");
            mPauseData = new UIPauseData(UI_PAUSE_REASON.SETTINGS, pckgName);
            startActivity(androidTVIntent);
        }

        if (!shouldSwitch) {
            TLog.d(TAG, "onShouldShowSettings() -> No Settings");
            Toast.makeText(CoreActivity.this, "No system settings available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUpdateBounds(Bounds bounds) {
        // Bounds and keyboard changes go only to the layout, activation and settings alert views;
        // the overlays are not notified.
        mLayoutView.onUpdateBounds(bounds);
        mActivationView.onUpdateBounds(bounds);
        mOfflineSettingsAlertView.onUpdateBounds(bounds);
    }

    @Override
    public void onKeyboardChanged(boolean visible, int height) {
        mLayoutView.onKeyboardChanged(visible, height);
        mActivationView.onKeyboardChanged(visible, height);
        mOfflineSettingsAlertView.onKeyboardChanged(visible, height);
    }
}
