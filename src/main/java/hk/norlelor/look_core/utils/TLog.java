package hk.norlelor.look_core.utils;

import android.content.Context;
import android.util.Log;

import hk.norlelor.look_core.CoreApplication;

/**
 * The app's log: d() to logcat; dt() and e() to logcat and to the log file (DTLogger) that the library's
 * LogManager sends with its own logs.
 */
public class TLog {
    private static volatile boolean sFileLog;
    private static volatile boolean sFileReady;

    /** Turns the log file on; lines written before the context is there are kept for it. */
    public static void init() {
        sFileLog = true;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void dt(String tag, String msg) {
        Log.d(tag, msg);
        file(tag + " : " + msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
        file(tag + " : " + msg + "\n" + Log.getStackTraceString(e));
    }

    private static void file(String line) {
        if (!sFileLog) return;
        Context context = CoreApplication.getContext();
        if (!sFileReady && context != null) {
            synchronized (TLog.class) {
                if (!sFileReady) {
                    sFileReady = true;
                    try {
                        DTLogger.init(context);
                    } catch (IllegalStateException e) {
                        // No storage for the file: its lines stay buffered.
                        Log.d("TLog", "file log -> " + e.getMessage());
                    }
                }
            }
        }
        DTLogger.log(line);
    }
}
