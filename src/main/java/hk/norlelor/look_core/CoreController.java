/*
 * Sets out the operations that the application, the broadcast receiver and the UI use to drive the
 * core. It exposes the managers, settings and device identity. It also accepts UI lifecycle
 * events, content results, permission requests and the restart, check and watchdog triggers.
 */
package hk.norlelor.look_core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import hk.norlelor.look_core.data.ForeignAppData;
import hk.norlelor.look_core.data.UIPauseData;
import hk.norlelor.look_core.managers.nw.ConnectionManager;
import hk.norlelor.look_core.managers.rss.RSSManager;
import hk.norlelor.look_core.managers.time.TimeManager;
import hk.norlelor.look_core.managers.weather.WeatherManager;

import look.model.Features;
import look.model.PinSetting;
import look.permission.PermissionListener;
import look.permission.PermissionUIHandler;
import look.utils.screenshot.ScreenshotData;

public interface CoreController {
    public Features getFeatures();
    public PinSetting getPinSettings();
    /**
     * May return null, since CoreApplication.getUIContext then falls back to the application
     * context.
     */
    public Context getUIContext();

    public TimeManager getTimeManager();
    public WeatherManager getWeatherManager();
    public RSSManager getRSSManager();

    public void setServiceHandler(Handler dispatcher);

    public void onResume(UIContextProvider uiCtxProvider, UIHandler uiHandler);
    public void onPause(UIPauseData uiPauseData);
    public void onSystemTrimMemory();

    void onContentFailed(String contentId, String message);

    void onContentFinished(String contentId, String message);

    public void getPermissionsToRequest(PermissionListener listener);

    PermissionUIHandler getPermissionUIHandler();

    public void onAppStop();
    public void onWidget(String cmdId);
    /**
     * Called by the receiver when the restart action arrives.
     */
    public void onScheduleBroadcast();
    public void watchDog();
    /**
     * Called by the receiver after boot completed, quick boot, locked boot completed and
     * restart-after-update.
     */
    public void onCheckUIExistence();
    /**
     * CoreApplication passes true both on low memory and from its uncaught-exception handler.
     */
    public void onAppRestart(boolean launchBootActivity);
    public ForeignAppData getForeignAppData();

    void saveScreenShotBitmap(ScreenshotData screenshotData, Bitmap bitmap);
    ConnectionManager getConnectionManager();

    public String getDeviceId();
    public String getDeviceInfoJSON();


}
