package hk.norlelor.look_core.utils;

import android.content.Context;

import java.io.File;

import look.utils.screenshot.ScreenshotData;

/**
 * Root access: commands run through su where the device has it.
 */
public class SUUtils {
    private static final String TAG = "SUUtils";
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    public static boolean supportSu(Context context) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /** Writes the screen to the screenshot's file with the system's screencap. */
    public static boolean takeScreenShot(ScreenshotData ss) {
        new File(ss.getFolder()).mkdirs();
        return execute("screencap -p " + ss.path());
    }

    /** Runs a command as root; true when it ends well. */
    public static boolean execute(String command) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
            return process.waitFor() == 0;
        } catch (Exception e) {
            TLog.d(TAG, "execute() -> " + command + ": " + e);
            return false;
        }
    }
}
