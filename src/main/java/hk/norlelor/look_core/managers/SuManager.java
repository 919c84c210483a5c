package hk.norlelor.look_core.managers;

import android.content.Context;

import hk.norlelor.look_core.utils.SUUtils;
import hk.norlelor.look_core.utils.TLog;

/**
 * Reboots the device through su.
 */
public class SuManager {
    private static final String TAG = "SuManager";

    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * False where there is no root; else the reboot runs off this thread and the callback tells whether it
     * failed.
     */
    public boolean restartDevice(Context context, Callback callback) {
        if (!SUUtils.supportSu(context)) {
            return false;
        }
        new Thread(() -> {
            boolean success = SUUtils.execute("reboot");
            TLog.dt(TAG, "restartDevice() -> " + success);
            callback.onResult(success);
        }).start();
        return true;
    }
}
