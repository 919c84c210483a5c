/*
 * Runs the app's background controller on its own HandlerThread, turning UI lifecycle calls into
 * work on that thread. There it initializes the Look library once startup permissions are ready,
 * starts the service and resumes the managers, or pauses them and schedules a recovery restart.
 * Library callbacks arrive through LookCallback. Screen updates are forwarded to the UI through
 * UINotifier, while restarts, screenshots and firmware installs are posted back to the controller
 * thread. The volatile flags mPostInit, mIsControllerInitialized and mIsLookInitialized are shared
 * between callers and the controller thread. launch() must run first, because the controller
 * handler only exists after the looper is prepared.
 */
package hk.norlelor.look_core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import hk.norlelor.look_core.data.AndroidAppData;
import hk.norlelor.look_core.data.ForeignAppData;
import hk.norlelor.look_core.data.UIPauseData;
import hk.norlelor.look_core.data.UI_PAUSE_REASON;
import hk.norlelor.look_core.managers.AlarmManager;
import hk.norlelor.look_core.managers.PositionManager;
import hk.norlelor.look_core.managers.SuManager;
import hk.norlelor.look_core.managers.UISettingsManager;
import hk.norlelor.look_core.managers.UIThreadWatchDog;
import hk.norlelor.look_core.managers.nw.ConnectionManager;
import hk.norlelor.look_core.managers.rss.RSSManager;
import hk.norlelor.look_core.managers.time.TimeManager;
import hk.norlelor.look_core.managers.weather.WLocation;
import hk.norlelor.look_core.managers.weather.WeatherManager;
import hk.norlelor.look_core.utils.PageHelper;
import hk.norlelor.look_core.utils.SUUtils;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.Utils;

import look.ILookCallbackAndroid;
import look.LookLibAndroid;
import look.model.APP_TYPE;
import look.model.AppConfigData;
import look.model.Features;
import look.model.PinSetting;
import look.model.RecoveryModeSetting;
import look.model.ui.LookCallbackPayload;
import look.model.ui.PayloadFirmwareDownloaded;
import look.model.ui.PayloadNoConnection;
import look.model.ui.PayloadRestart;
import look.model.ui.PayloadScreenshot;
import look.model.ui.PayloadSleepMode;
import look.permission.PermissionListener;
import look.permission.PermissionUIHandler;
import look.utils.UIEventContentEnd;
import look.utils.UIEventContentFailed;
import look.utils.UIEventLocationUpdate;
import look.utils.UIEventNWStateUpdate;
import look.utils.UIEventScreenshot;
import look.utils.UIEventWidgetAction;
import look.utils.layout.SettingsManager;
import look.utils.screenshot.ScreenshotData;

class CoreControllerImpl extends HandlerThread implements CoreController, Handler.Callback, PositionManager.Listener, ConnectionManager.Listener {
    private static final String TAG = "CoreControllerImpl";
    /**
     * Assigned in onLooperPrepared and null until then; the methods that post to it without a null
     * check require launch() to have run and the looper to be prepared.
     */
    private BaseHandler<C_MSGS> mControllerHandler;
    private final UINotifier mUINotifier;
    private UIContextProvider mUIContextProvider;
    /**
     * Set from outside through setServiceHandler and may become null at any time, so readers copy
     * it into a local before the null check.
     */
    private volatile Handler mServiceHandler;
    /**
     * Records an onResume that arrived before the controller handler existed; onLooperPrepared
     * consumes it, and onPause clears it so a cancelled resume is not replayed.
     */
    private volatile boolean mPostInit = false;
    /**
     * Set only in doResumeLook after lookLib.init succeeds; isInitialized needs this and
     * mIsControllerInitialized to both be true.
     */
    private volatile boolean mIsLookInitialized;
    private volatile boolean mIsControllerInitialized;
    private final UIThreadWatchDog uiWatchDog;
    private final SuManager mSuHandler;
    private final LookLibAndroid lookLib;
    private final AlarmManager mAlarmManager;
    private final PositionManager mLocationManager;
    private final ConnectionManager mConnectionManager;
    private final RSSManager mRSSManager;
    private final WeatherManager mWeatherManager;
    private final TimeManager mTimeManager;

    private enum C_MSGS {
    }

    /**
     * Runs on the caller's thread, not the controller thread. The RSS and weather managers share
     * the single ConnectionManager and start immediately, while the looper and handler only appear
     * after launch().
     */
    public CoreControllerImpl() {
        super(TAG);
        final Context ctx = CoreApplication.getContext();
        mAlarmManager = new AlarmManager(ctx);
        mAlarmManager.setActivity(CoreApplication.getContext(), CoreApplication.getAppConfigData().extendedActivity);
        mUINotifier = new UINotifier();

        mSuHandler = new SuManager();

        mLocationManager = new PositionManager(ctx, this);
        mConnectionManager = new ConnectionManager();
        mRSSManager = new RSSManager(mConnectionManager);
        mRSSManager.start();

        mWeatherManager = new WeatherManager(mConnectionManager);
        mWeatherManager.start();

        mTimeManager = new TimeManager();

        uiWatchDog = new UIThreadWatchDog();
        lookLib = new LookLibAndroid();
    }

    public void launch() {
        // Starting the thread makes onLooperPrepared run on the new thread, which creates
        // mControllerHandler.
        start();
    }


    //BG THREAD
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        TLog.d(TAG, "onLooperPrepared() -> postInit = " + mPostInit);
        // The handler is bound to this thread's looper, so every posted runnable runs in order on
        // the controller thread.
        mControllerHandler = new BaseHandler<C_MSGS>(getLooper(), this);
        //on Android 4.4.2 AlarmManager works but no broadcast comes (need extra time sometimes)
        if (Build.VERSION.RELEASE.equalsIgnoreCase("4.4.2")) {
            mAlarmManager.restartUIWithDelay(3000L);
        }
        if (mPostInit) {
            // Cleared before posting so the deferred resume is replayed only once.
            mPostInit = false;
            this.mControllerHandler.postMsg(this::doResumeLook);
        }
    }

    @Override
    public void onResume(UIContextProvider uiContext, UIHandler ui) {
        TLog.d(TAG, "onResume()");
        // Registered immediately on the caller's thread so that notifications sent during the
        // posted doResumeLook already reach this UI.
        mUINotifier.setUIHandler(ui);
        this.mUIContextProvider = uiContext;
        //we can get this call before we initialize thread
        final BaseHandler<C_MSGS> handler = this.mControllerHandler;
        if (handler != null) {
            handler.postMsg(this::doResumeLook);
        } else {
            mPostInit = true;
        }
    }

    @Override
    public void onPause(final UIPauseData data) {
        TLog.d(TAG, "onPause() -> reason = " + data.mReason);
        // Before both init flags are set, no manager was resumed, so there is nothing to pause;
        // clearing mPostInit still cancels a resume that is waiting for the looper.
        if (!isInitialized()) {
            mPostInit = false;
            return;
        }
        // After this, getUIContext returns null and the UI stops receiving notifications.
        mUIContextProvider = null;
        mUINotifier.removeUIHandler();
        lookLib.getPermissionManager().onPause();
        mPostInit = false;
        final BaseHandler<C_MSGS> handler = this.mControllerHandler;
        if (handler != null) {
            handler.postMsg(() -> this.doPauseLook(data));
        } else {
            // With no handler yet, the pause runs synchronously on the caller's thread.
            this.doPauseLook(data);
        }
    }

    @Override
    public void onContentFinished(final String contentId, final String token) {
        this.mControllerHandler.postMsg(() -> lookLib.onEvent(new UIEventContentEnd(contentId, token)));
    }

    @Override
    public void onContentFailed(final String contentId, final String token) {
        this.mControllerHandler.postMsg(() -> lookLib.onEvent(new UIEventContentFailed(contentId, token)));
    }

    @Override
    public void onSystemTrimMemory() {
        //do not call it on Press back scenario !!!
        if (isInitialized() && mUINotifier.hasUIHandler()) {
            // Both steps go through the same controller handler, so the pause always runs before
            // the resume that is scheduled 3000 ms later.
            this.mControllerHandler.post(() -> {
                        //fire into  empty onCallback, but not cause a flickering
                        lookLib.onPause(CoreApplication.getContext());
                    }
            );
            //return to look lib flow
            this.mControllerHandler.postMsgDelayed(this::doResumeLook, 3000L);
        }
    }

    @Override
    public void onAppRestart(boolean full) {
        // Every caller in this class passes true, so the library is paused before the AlarmManager
        // restarts the app.
        if (full) {
            lookLib.onPause(CoreApplication.getContext());
        }
        this.mAlarmManager.restartApp();
    }

    @Override
    public void onAppStop() {
        //call onPause explicitly (to make sure server will reflect that device is offline)
        //do not stop LookLibAndroid !!!
        lookLib.onPause(CoreApplication.getContext());
        mAlarmManager.stopApp();
    }

    @Override
    public void onScheduleBroadcast() {
        mAlarmManager.scheduleBroadcast();
    }

    @Override
    public RSSManager getRSSManager() {
        return mRSSManager;
    }

    @Override
    public WeatherManager getWeatherManager() {
        return mWeatherManager;
    }

    @Override
    public TimeManager getTimeManager() {
        return mTimeManager;
    }

    @Override
    public ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    @Override
    public String getDeviceInfoJSON() {
        return lookLib.getDeviceInfoJSON();
    }

    @Override
    public ForeignAppData getForeignAppData() {
        // Combines the foreign-app settings from the library with the application context to build
        // the result.
        return Utils.getForeignAppData(CoreApplication.getContext(), lookLib.getSettings().getForeignAppData());
    }

    @Override
    public void setServiceHandler(Handler handler) {
        mServiceHandler = handler;
    }

    @Override
    public void saveScreenShotBitmap(final ScreenshotData ss, final Bitmap bitmap) {
        // The save runs synchronously on the controller thread, and the library only hears about
        // the screenshot if saving succeeded.
        this.mControllerHandler.postMsg(() -> {
            //save screenshot (TMP method, sync version)
            if (Utils.saveScreenShot(ss, bitmap)) {
                lookLib.onEvent(new UIEventScreenshot(ss));
            }
        });
    }

    @Override
    public void watchDog() {
        // Posted rather than called directly, so the acknowledgement is ordered with the watchdog
        // runnable's check on the same thread.
        this.mControllerHandler.postMsg(uiWatchDog::eventHandled);
    }

    @Override
    public Features getFeatures() {
        return lookLib.getSettings().getFeatures();
    }

    @Override
    public PinSetting getPinSettings() {
        return lookLib.getSettings().getPinSetting();
    }

    @Override
    public String getDeviceId() {
        return lookLib.getSettings().getDeviceId();
    }

    @Override
    public Context getUIContext() {
        // A local copy guards against onPause nulling the field between the check and the call.
        final UIContextProvider provider = mUIContextProvider;
        if (provider != null) {
            return provider.getUIContext();
        }
        return null;
    }

    @Override
    public void onCheckUIExistence() {
        // When no UI handler is registered, for example after onPause, the AlarmManager is asked
        // to bring the UI back.
        if (!mUINotifier.hasUIHandler()) {
            mAlarmManager.restartUI();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Runs on the controller thread. When a custom location is enabled, the update is dropped
        // entirely and the weather manager keeps its previous location.
        this.mControllerHandler.postMsg(() -> {
            //for custom location do not send location updates to the server
            if (!lookLib.getSettings().getCustomLocationSetting().isEnabled()) {
                //update weather for new location now (do not wait for a location update)
                WLocation wl = new WLocation(location);
                mWeatherManager.setLocation(wl);
                // The double coordinates are narrowed to float, which keeps about seven
                // significant digits, so a latitude like 22.3193039 arrives as roughly 22.319304.
                lookLib.onEvent(new UIEventLocationUpdate((float) location.getLatitude(), (float) location.getLongitude()));
            }
        });
    }

    @Override
    public void onWidget(final String url) {
        this.mControllerHandler.postMsg(() -> lookLib.onEvent(new UIEventWidgetAction(url)));
    }

    @Override
    public PermissionUIHandler getPermissionUIHandler() {
        return lookLib.getPermissionManager();
    }

    @Override
    public void getPermissionsToRequest(final PermissionListener listener) {
        final Context ctx = CoreApplication.getContext();
        // Before initialization the library cannot report permissions, so the static startup set
        // for the configured app type goes straight to the listener.
        if (isInitialized()) {
            lookLib.getPermissions(ctx, listener);
        } else {
            listener.onPermissionsToRequest(LookLibAndroid.getStartupPermissions(ctx, CoreApplication.getAppConfigData().appType));
        }
    }

    private void notifyUI(UIHandler.UI_MSGS what, Object payload) {
        mUINotifier.notifyHandlers(new UIHandler.Msg(what, payload));
    }

    private boolean isInitialized() {
        // Each of the two flags is set once in doResumeLook and never reset in this class.
        return mIsControllerInitialized && mIsLookInitialized;
    }

    /**
     * Runs on the controller thread. The initialization steps are guarded by the flags, so
     * repeated resumes only redo the resume half. If the startup permissions are not all granted,
     * the UI is asked for them and the method returns early, and the next resume tries again.
     */
    private void doResumeLook() {
        final Context ctx = CoreApplication.getContext();
        if (!mIsControllerInitialized) {
            mIsControllerInitialized = true;
        }
        if (!mIsLookInitialized) {
            final AppConfigData configData = CoreApplication.getAppConfigData();
            if (LookLibAndroid.getStartupPermissions(ctx, configData.appType).isAllReady()) {
                // The configuration is validated and stored back before lookLib.init, so init and
                // later readers of CoreApplication see the validated data.
                LookLibAndroid.validateConfigurationData(configData);
                CoreApplication.setAppConfigData(configData);
                lookLib.init(ctx, configData);
                mIsLookInitialized = true;
            } else {
                notifyUI(UIHandler.UI_MSGS.UI_PERMISSIONS, null);
            }
        }
        if (!isInitialized()) {
            return;
        }
        // The service is started on every successful resume, not just the first one.
        ctx.startService(new Intent(ctx, CoreService.class));
        //do not restart UI
        if (lookLib.getPermissionManager().hasOverlayPermission(CoreApplication.getContext())) {
            //notify service to bring UI from background
            final Handler serviceHandler = mServiceHandler;
            if (null != serviceHandler)
                serviceHandler.sendEmptyMessage(1235);
        } else {
            mAlarmManager.cancelUIRestart();
            //to know that app is still running
            mAlarmManager.scheduleBroadcast();
        }
        mLocationManager.onResume();
        mConnectionManager.onResume(ctx);
        // Added on each resume and removed in doPauseLook, so each resume/pause pair stays
        // balanced.
        mConnectionManager.addListener(this);
        mTimeManager.onResume(ctx);
        // Each resume hands the library a fresh LookCallback instance.
        lookLib.onResume(ctx, new LookCallback());
        final SettingsManager settings = lookLib.getSettings();
        // Orientation and watermark are only pushed once the settings are initialized; the
        // UpdateScreenSettings callback repeats the same three steps later.
        if (lookLib.getSettings().isInitialized()) {
            notifyUI(UIHandler.UI_MSGS.UI_CHANGE_ORIENTATION, settings.getScreenOrientation());
            notifyUI(UIHandler.UI_MSGS.UI_ENABLE_WATERMARK, settings.getShowWatermark());
            UISettingsManager.updateScreenSettings(ctx, lookLib.getPermissionManager(), settings);
        }
        // Starts or restarts the watchdog chain, which doPauseLook stops.
        doWatchDog();
    }

    private void doWatchDog() {
        if (CoreApplication.getAppConfigData().useWatchDog) {
            // The setting is in seconds, so a watchdogTimeoutSec of 30 gives a delay of 30000 ms.
            final long timeout = CoreApplication.getAppConfigData().watchdogTimeoutSec * 1000L;
            // Removing the pending instance first keeps at most one watchdog scheduled on the
            // handler.
            stopWatchDog();
            this.mControllerHandler.postDelayed(watchdog, timeout);
        }
    }

    private void stopWatchDog() {
        this.mControllerHandler.removeCallbacks(watchdog);
    }

    /**
     * On each tick the UI must have called watchDog() since the previous UI_WATCHDOG ping. If it
     * did, a new ping is sent, the flag is reset with newEvent and the next tick is scheduled. If
     * not, the app is fully restarted.
     */
    private final Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            if (uiWatchDog.isEventHandled()) {
                notifyUI(UIHandler.UI_MSGS.UI_WATCHDOG, null);
                uiWatchDog.newEvent();
                doWatchDog();
            } else {
                TLog.dt(TAG, "doWatchDog() -> WD problem, restart app");
                onAppRestart(true);
            }
        }
    };

    private void doPauseLook(final UIPauseData data) {
        // Read once: the service may drop its handler (onDestroy) while this runs on the controller thread.
        final Handler serviceHandler = mServiceHandler;
        // A pause caused by switching to another app skips recovery mode; it only asks the service
        // for an idle timeout when the app data enables one and the service handler exists.
        if (data.mReason == UI_PAUSE_REASON.FOREIGN_APP) {
            //from foreign app resume NorleLor with a delay
            final AndroidAppData ad = (AndroidAppData) data.mData;
            if (null != ad && ad.mUseIdleTimeout && null != serviceHandler) {
                Message msg = serviceHandler.obtainMessage(1234);
                msg.obj = new CoreService.IdleTimeoutData(ad.mIdleTimeout);
                serviceHandler.sendMessage(msg);
            }
        } else if (data.mReason != UI_PAUSE_REASON.PERMISSIONS) {
            //no recovery mode when paused for permissions
            final RecoveryModeSetting setting = lookLib.getSettings().getRecoveryMode();
            TLog.dt(TAG, "doPauseLook() -> recoveryMode = " + setting);
            if (setting.isEnabled()) {
                // The recovery value is in seconds, so a value of 60 gives 60000 ms before the UI
                // returns.
                long timeout = setting.getValue() * 1000L;
                // Matches doResumeLook: with overlay permission the service handles the timeout,
                // and otherwise the AlarmManager restarts the UI after the delay.
                if (lookLib.getPermissionManager().hasOverlayPermission(CoreApplication.getContext())) {
                    if (null != serviceHandler) {
                        Message msg = serviceHandler.obtainMessage(1234);
                        msg.obj = new CoreService.IdleTimeoutData(timeout);
                        serviceHandler.sendMessage(msg);
                    }
                } else {
                    mAlarmManager.restartUIWithDelay(timeout);
                }
            }
        }
        //disable components if we are initialized
        if (isInitialized()) {
            mConnectionManager.removeListener(this);
            mConnectionManager.onPause(CoreApplication.getContext());
            mTimeManager.onPause(CoreApplication.getContext());
            mAlarmManager.cancelBroadcast();
            mLocationManager.onPause();
            lookLib.onPause(CoreApplication.getContext());
        }
        // The watchdog is stopped on every pause, even when the components were never initialized.
        stopWatchDog();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells the Handler not to treat messages as consumed here; all work
        // reaches this thread as posted runnables.
        return false;
    }

    private void doRestart(final PayloadRestart data) {
        TLog.dt(TAG, "doRestart() -> soft = " + data.getSoft());
        // A soft restart skips the device reboot and only restarts the app.
        if (data.getSoft()) {
            onAppRestart(true);
            return;
        }
        final Context ctx = CoreApplication.getContext();
        // For this app type, a reboot broadcast is sent and the app restart is requested right
        // after it.
        if (CoreApplication.getAppConfigData().appType.equals(APP_TYPE.PHILIPS)) {
            Intent intent = new Intent();
            intent.setAction("php.intent.action.REBOOT");
            intent.addFlags(0x10000000);
            intent.addFlags(0x01000000);
            ctx.sendBroadcast(intent);
            onAppRestart(true);
        } else {
            if (SUUtils.supportSu(ctx)) {
                // A true return means the root restart request was issued, and the app is
                // restarted only if the callback later reports failure. A false return, or no root
                // support, falls through to an app restart.
                if (mSuHandler.restartDevice(ctx, success -> {
                    if (!success) {
                        onAppRestart(true);
                    }
                })) {
                    return;
                }
            }
            onAppRestart(true);
        }
    }

    private void doTakeScreenshot(final ScreenshotData ss) {
        final Context ctx = CoreApplication.getContext();
        // With root, the capture runs on a separate thread, and the event is posted back so
        // lookLib.onEvent still runs on the controller thread. Without root, the UI is asked for a
        // bitmap, which comes back through saveScreenShotBitmap.
        if (SUUtils.supportSu(ctx)) {
            new Thread(() -> {
                SUUtils.takeScreenShot(ss);
                mControllerHandler.post(() -> lookLib.onEvent(new UIEventScreenshot(ss)));
            }).start();
        } else {
            notifyUI(UIHandler.UI_MSGS.UI_REQUEST_SCREEN_BITMAP, ss);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean connected) {
        // Called directly from the ConnectionManager notification, without posting to the
        // controller handler.
        lookLib.onEvent(new UIEventNWStateUpdate(connected));
    }

    /**
     * Hands the downloaded file to an installer. For the one app type checked here this is a
     * broadcast with the file and activity extras; otherwise an external updater service is
     * started with a restart broadcast action to send after the update.
     */
    private void updateApp(final PayloadFirmwareDownloaded data) {
        TLog.dt(TAG, "OnFirmwareDownloaded() -> data = " + data.getFilePath());
        Intent intent = new Intent();
        final Context ctx = CoreApplication.getContext();
        final AppConfigData configData = CoreApplication.getAppConfigData();
        if (configData.appType.equals(APP_TYPE.PHILIPS)) {
            intent.setAction("php.intent.action.UPDATE_APK");
            intent.putExtra("filePath", data.getFilePath());
            intent.putExtra("keep", false);
            intent.putExtra("packageName", configData.extendedPackage);
            intent.putExtra("activityName", PageHelper.getActivityName(configData.extendedActivity));
            intent.putExtra("isAllowDowngrade", false);
            intent.addFlags(0x01000000);
            ctx.sendBroadcast(intent);
        } else {
            intent.setComponent(new ComponentName("hk.norlelor.lookupdater", "hk.norlelor.lookupdater.UService"));
            intent.putExtra("tag_file_path", data.getFilePath());
            intent.putExtra("tag_package", configData.extendedPackage);
            intent.putExtra("tag_activity", PageHelper.getActivityName(configData.extendedActivity));
            intent.putExtra("tag_broadcast", "hk.norlelor.look_core.RESTART_AFTER_UPDATE");
            // From Android 8 on, a background app must start services with startForegroundService,
            // and the started service must then call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ctx.startForegroundService(intent);
            } else {
                ctx.startService(intent);
            }
        }
    }


    private class LookCallback implements ILookCallbackAndroid {
        @Override
        public void onCallback(final LookCallbackPayload payload) {
            // Payloads that only change the display go straight to the UI notifier, while those
            // needing work such as a restart, screenshot, update, sleep mode or label refresh are
            // posted to the controller thread.
            switch (payload.getType()) {
                case Initialization:
                    notifyUI(UIHandler.UI_MSGS.UI_SHOW_ACTIVATION_UPDATE, payload);
                    break;
                case ShowContent:
                    notifyUI(UIHandler.UI_MSGS.UI_UPDATE_SCENE, payload);
                    break;
                case ContentUpdate:
                    notifyUI(UIHandler.UI_MSGS.UI_UPDATE_CONTENT, payload);
                    break;
                case ContentSettingsUpdate:
                    notifyUI(UIHandler.UI_MSGS.UI_UPDATE_CONTENT_SETTINGS, payload);
                    break;
                case WidgetUpdate:
                    notifyUI(UIHandler.UI_MSGS.UI_UPDATE_WIDGETS, payload);
                    break;
                case Screenshot:
                    mControllerHandler.postMsg(() -> doTakeScreenshot(((PayloadScreenshot) payload).getScreenshotData()));
                    break;
                case Restart:
                    mControllerHandler.postMsg(() -> doRestart(((PayloadRestart) payload)));
                    break;
                case NoConnection: {
                    final PayloadNoConnection data = (PayloadNoConnection) payload;
                    // The no-network screen is shown only when the payload reports that the
                    // library is not yet initialized.
                    if (!data.isInitialized()) {
                        notifyUI(UIHandler.UI_MSGS.UI_SHOW_NO_NETWORK, data);
                    }
                }
                break;
                case FirmwareDownloaded: {
                    mControllerHandler.postMsg(() -> updateApp((PayloadFirmwareDownloaded) payload));
                }
                break;
                case UpdateScreenSettings: {
                    final SettingsManager settings = lookLib.getSettings();
                    notifyUI(UIHandler.UI_MSGS.UI_CHANGE_ORIENTATION, settings.getScreenOrientation());
                    notifyUI(UIHandler.UI_MSGS.UI_ENABLE_WATERMARK, settings.getShowWatermark());
                    UISettingsManager.updateScreenSettings(CoreApplication.getContext(), lookLib.getPermissionManager(), settings);
                }
                break;
                // update progress bar
                case DownloadStatus:
                    notifyUI(UIHandler.UI_MSGS.UI_DOWNLOADING, payload);
                    break;
                case SleepMode:
                    mControllerHandler.postMsg(() -> {
                        PayloadSleepMode data = (PayloadSleepMode) payload;
                        TLog.dt(TAG, "onCallback() -> SleepMode = " + data.getSleep());
                        UISettingsManager.updateScreenSettings(CoreApplication.getContext(), lookLib.getPermissionManager(), lookLib.getSettings());
                        notifyUI(UIHandler.UI_MSGS.UI_SLEEP, data.getSleep());
                    });
                    break;
                case DeviceBlocked:
                    notifyUI(UIHandler.UI_MSGS.UI_DEVICE_BLOCKED, null);
                    break;
                case LabelDataUpdated:
                    mControllerHandler.postMsg(() -> CoreApplication.getLabelManager().onLabelDataUpdated());
                    break;
            }
        }

        @Override
        public long getLastInteractionTS(String contentId) {
            // Returns 0 when no UI handler is registered, for example while the UI is paused.
            final UIHandler uiHandler = mUINotifier.getUIHandler();
            if (uiHandler != null) {
                return uiHandler.getLastInteractionTS(contentId);
            }
            return 0L;
        }

        @Override
        public void onPermissionsRequired() {
            notifyUI(UIHandler.UI_MSGS.UI_PERMISSIONS, null);
        }
    }
}
