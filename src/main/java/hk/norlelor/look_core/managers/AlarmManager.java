/*
 * Schedules work through the platform alarm service so it survives this process: a UI restart
 * fires an activity intent, and the heartbeat fires a broadcast to CoreBroadcastReceiver. Both
 * pending intents are rebuilt on each use with fixed request codes, so a later set replaces the
 * earlier alarm of the same kind and cancel finds it. setActivity must run before any UI or app
 * restart, because every UI intent targets mActivity.
 */
package hk.norlelor.look_core.managers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import hk.norlelor.look_core.CoreBroadcastReceiver;
import hk.norlelor.look_core.utils.PageHelper;
import hk.norlelor.look_core.utils.TLog;
import look.model.PageEnum;

/**
 * Restarts of the UI and the app, and the RESTART heartbeat that tells the app it still runs, through
 * Android's AlarmManager.
 */
public class AlarmManager {
    private static final String TAG = "AlarmManager";
    /** The heartbeat: a RESTART broadcast this long after the last one, while the app runs. */
    private static final long BROADCAST_INTERVAL_MSEC = 60 * 1000L;
    /**
     * The wait between ending the process in restartApp and the UI starting again.
     */
    private static final long APP_RESTART_DELAY_MSEC = 1000L;
    /**
     * The two request codes keep the UI and heartbeat pending intents apart, so cancelling one
     * leaves the other.
     */
    private static final int RC_UI = 1;
    private static final int RC_BROADCAST = 2;

    private final Context mContext;
    private final android.app.AlarmManager mAlarmManager;
    private Class mActivity;

    public AlarmManager(Context context) {
        mContext = context.getApplicationContext();
        mAlarmManager = (android.app.AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /** The activity that a UI restart starts. */
    public void setActivity(Context context, PageEnum page) {
        mActivity = PageHelper.getActivity(page);
    }

    public void restartUI() {
        TLog.dt(TAG, "restartUI()");
        // The application context is not an activity, so the intent carries FLAG_ACTIVITY_NEW_TASK
        // (see uiIntent).
        mContext.startActivity(uiIntent());
    }

    public void restartUIWithDelay(long delayMSec) {
        TLog.dt(TAG, "restartUIWithDelay() -> " + delayMSec);
        set(delayMSec, uiPendingIntent());
    }

    public void cancelUIRestart() {
        mAlarmManager.cancel(uiPendingIntent());
    }

    /** Starts the UI again shortly, then ends this process. */
    public void restartApp() {
        TLog.dt(TAG, "restartApp()");
        set(APP_RESTART_DELAY_MSEC, uiPendingIntent());
        // The alarm is set first because nothing after killProcess runs; the heartbeat is dropped
        // so only the UI alarm is left pending.
        cancelBroadcast();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void stopApp() {
        TLog.dt(TAG, "stopApp()");
        // Both alarms are cancelled before the kill, so nothing scheduled here starts the app
        // again.
        cancelUIRestart();
        cancelBroadcast();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Each call replaces the pending heartbeat and pushes it another minute ahead; it fires only
     * once calls stop for a minute.
     */
    public void scheduleBroadcast() {
        set(BROADCAST_INTERVAL_MSEC, broadcastPendingIntent());
    }

    public void cancelBroadcast() {
        mAlarmManager.cancel(broadcastPendingIntent());
    }

    private void set(long delayMSec, PendingIntent intent) {
        // ELAPSED_REALTIME_WAKEUP counts from boot, sleep included, and wakes the device; with
        // elapsedRealtime at 5000 ms and a 1000 ms delay the alarm fires at 6000 ms, whatever the
        // wall clock is set to.
        mAlarmManager.set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayMSec, intent);
    }

    private Intent uiIntent() {
        return new Intent(mContext, mActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private PendingIntent uiPendingIntent() {
        // FLAG_UPDATE_CURRENT puts the current intent into an existing pending intent with the
        // same code; FLAG_IMMUTABLE keeps whoever fires it from changing it.
        return PendingIntent.getActivity(mContext, RC_UI, uiIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent broadcastPendingIntent() {
        Intent intent = new Intent(mContext, CoreBroadcastReceiver.class)
                .setAction(CoreBroadcastReceiver.ACTION_CORE_RESTART);
        return PendingIntent.getBroadcast(mContext, RC_BROADCAST, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
