/*
 * Sets up the launcher app at startup: onCreate registers a provider that maps the LOOK page type
 * to LookActivity, then builds an AppConfigData and hands it to the inherited onPostCreate. The
 * config links this build's flavor to server and socket addresses, a storage folder and a disk
 * reserve for firmware updates.
 */
package hk.norlelor.lookplayer;

import android.content.Context;

import androidx.multidex.MultiDex;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.utils.PageHelper;
import hk.norlelor.look_core.utils.Utils;
import hk.norlelor.lookplayer.ui.LookActivity;

import look.model.APP_TYPE;
import look.model.AppConfigData;
import look.model.FolderConfig;
import look.model.PageEnum;

public class LookApplication extends CoreApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        addPageProvider(new LookPageProvider());
        // The provider is added first, then the finished config is passed on.
        onPostCreate(prepareAppConfigData());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed after super.attachBaseContext, once the base context is attached.
        MultiDex.install(this);
    }

    private AppConfigData prepareAppConfigData() {
        AppConfigData appConfigData = new AppConfigData();
        appConfigData.appType = APP_TYPE.LAUNCHER;
        appConfigData.version = Utils.getVersionCode(this);
        appConfigData.extendedActivity = PageEnum.LOOK;
        appConfigData.extendedPackage = "hk.norlelor.lookplayer";
        appConfigData.userAgent = "%s LookPlayer/";
        appConfigData.notificationIconID = R.mipmap.ic_launcher;
        appConfigData.productFlavor = BuildConfig.FLAVOR;
        // serverUrl is derived from the flavor, and socketUrl from serverUrl with port 8987, so
        // this order must hold.
        appConfigData.serverUrl = Utils.getServerURL(appConfigData.productFlavor);
        appConfigData.socketUrl = Utils.getServerSocketURL(appConfigData.serverUrl, "8987");
        appConfigData.useLabelData = false;
        appConfigData.folderConfig = new FolderConfig(Utils.getRootPath(getContext(), appConfigData.appType), "look");
        // 400 * 1024 * 1024 = 419,430,400 bytes (400 MiB).
        appConfigData.reservedDiskSpaceForFWUpdate = 400 * 1024 * 1024L;
        return appConfigData;
    }

    private static class LookPageProvider implements PageHelper.IPageProvider {
        @Override
        public Class getPage() {
            return LookActivity.class;
        }

        @Override
        public PageEnum getPageType() {
            return PageEnum.LOOK;
        }
    }

}
