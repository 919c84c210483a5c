/*
 * Routes system boot broadcasts and the app's own restart broadcasts to the controller. Boot
 * completed, quick boot, locked boot completed and restart-after-update all lead to
 * onCheckUIExistence. The plain restart action leads to onScheduleBroadcast, and any other action
 * is ignored. The controller comes from CoreApplication.getController, which creates one if the
 * process has none yet.
 */
package hk.norlelor.look_core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hk.norlelor.look_core.utils.TLog;

public class CoreBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "CoreBroadcastReceiver";

    private static final String ACTION_QUICK_BOOT = "android.intent.action.QUICKBOOT_POWERON";

    /**
     * Both custom actions are the package prefix plus a suffix, and they are matched ignoring
     * case.
     */
    public static final String ACTION_CORE_RESTART_AFTER_UPDATE = "hk.norlelor.look_core" + ".RESTART_AFTER_UPDATE";
    public static final String ACTION_CORE_RESTART = "hk.norlelor.look_core" + ".RESTART";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action matches no branch, because equals and equalsIgnoreCase both return false
        // for null. Boot completed uses a case-insensitive match, while quick boot and locked boot
        // use exact matches.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
            TLog.dt(TAG,"onReceive() -> ACTION_BOOT_COMPLETED");
            CoreApplication.getController().onCheckUIExistence();
        } else if (ACTION_QUICK_BOOT.equals(action)) {
            TLog.dt(TAG,"onReceive() -> ACTION_QUICK_BOOT");
            CoreApplication.getController().onCheckUIExistence();
        } else if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            TLog.dt(TAG,"onReceive() -> ACTION_LOCKED_BOOT_COMPLETED");
            CoreApplication.getController().onCheckUIExistence();
        } else if (ACTION_CORE_RESTART_AFTER_UPDATE.equalsIgnoreCase(action)) {
            TLog.dt(TAG,"onReceive() -> ACTION_CORE_RESTART_AFTER_UPDATE");
            CoreApplication.getController().onCheckUIExistence();
        } else if (ACTION_CORE_RESTART.equalsIgnoreCase(action)) {
            CoreApplication.getController().onScheduleBroadcast();
        }
    }
}
