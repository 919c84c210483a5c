/*
 * Holds process-wide static state: the application context, label manager, controller and config.
 * onCreate initialises logging and stores the context. The host must then call onPostCreate with
 * the config, which builds the LabelManager, registers the core page provider, installs this
 * object as the default uncaught-exception handler and launches a fresh controller. Until then
 * getLabelManager and getAppConfigData return null.
 */
package hk.norlelor.look_core;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import hk.norlelor.look_core.managers.LabelManager;
import hk.norlelor.look_core.ui.CoreActivity;
import hk.norlelor.look_core.utils.PageHelper;
import hk.norlelor.look_core.utils.TLog;

import look.model.AppConfigData;
import look.model.PageEnum;

public class CoreApplication extends Application implements Thread.UncaughtExceptionHandler {
    private final static String TAG = "CoreApplication";

    private static Context mContext;
    private static LabelManager mLabelManager;
    private static CoreControllerImpl coreController;
    private static AppConfigData appConfigData;
    public static Context getContext() {
        return mContext;
    }

    /**
     * Falls back to the application context when the controller reports no UI context; it is still
     * null if called before onCreate has run.
     */
    public static Context getUIContext() {
        Context context = getController().getUIContext();
        if (context == null) context = getContext();
        return context;
    }

    public static LabelManager getLabelManager () {
        return mLabelManager;
    }

    /**
     * Creates the controller on first use, so callers such as the broadcast receiver get one even
     * before onPostCreate.
     */
    public static CoreController getController() {
        if (coreController == null) {
            coreController = new CoreControllerImpl();
        }
        return coreController;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TLog.init();
        TLog.dt(TAG,"onCreate -> done");
        mContext = getApplicationContext();
    }

    protected void addPageProvider(PageHelper.IPageProvider provider) {
        PageHelper.addProvider(provider);
    }

    /**
     * data must be non-null, since useLabelData is read at once.
     */
    public void onPostCreate(AppConfigData data) {
        appConfigData = data;
        mLabelManager = new LabelManager(appConfigData.useLabelData);
        addPageProvider(new CorePageProvider());

        // From here on, a crash on any thread without its own handler reaches uncaughtException;
        // the previous default handler is not kept.
        Thread.setDefaultUncaughtExceptionHandler(this);
        doAudioServiceHack();
        // Replaces any controller that getController created lazily earlier, so launch runs on a
        // new instance.
        coreController = new CoreControllerImpl();
        coreController.launch();
        TLog.dt(TAG,"onPostCreate -> done");
    }

    // Touches the audio system service early so it is initialised
    private void doAudioServiceHack() {
        try {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        } catch (Throwable e) {
            TLog.d(TAG,"doAudioServiceHack() -> failed");
        }
    }

    private class CorePageProvider implements PageHelper.IPageProvider {
        @Override
        public Class getPage() {
            return CoreActivity.class;
        }

        @Override
        public PageEnum getPageType() {
            return PageEnum.CORE;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        TLog.dt(TAG,"onTerminate()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TLog.dt(TAG,"onLowMemory()");
        // Low memory is handled the same way as an uncaught exception: a restart with the boot
        // activity.
        getController().onAppRestart(true);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TLog.dt(TAG,"onTrimMemory() -> level = " + level);
    }

    /**
     * Logs the crash and asks the controller to restart; the exception is not passed to any other
     * handler.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        TLog.e(TAG,"uncaughtException() -> thread = " + thread.getName(), e);
        getController().onAppRestart(true);

    }

    public static AppConfigData getAppConfigData() {
        return appConfigData;
    }

    public static void setAppConfigData(AppConfigData appConfigData) {
        CoreApplication.appConfigData = appConfigData;
    }
}
