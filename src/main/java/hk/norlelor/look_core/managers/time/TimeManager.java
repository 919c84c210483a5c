/*
 * A broadcast receiver the owner registers in onResume and drops in onPause; every broadcast,
 * whatever its action, calls each listener directly on the receiver's thread.
 */
package hk.norlelor.look_core.managers.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners each minute, and when the time or the time zone is set, while resumed.
 */
public class TimeManager extends BroadcastReceiver {
    private final CopyOnWriteArrayList<TimeListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mRegistered;

    public void addListener(TimeListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(TimeListener listener) {
        mListeners.remove(listener);
    }

    public void onResume(Context context) {
        if (mRegistered) return;
        mRegistered = true;
        // ACTION_TIME_TICK reaches only receivers registered in code, so the minute tick stops
        // while paused.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.getApplicationContext().registerReceiver(this, filter);
    }

    public void onPause(Context context) {
        if (!mRegistered) return;
        mRegistered = false;
        // Unregistering a receiver that is not registered throws, which the flag prevents.
        context.getApplicationContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is not checked: a tick, a set clock and a new zone all cause the same update.
        for (TimeListener listener : mListeners) listener.onDateUpdated();
    }
}
