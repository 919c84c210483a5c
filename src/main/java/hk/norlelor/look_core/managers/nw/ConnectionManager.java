/*
 * A broadcast receiver for connectivity changes that the owner registers in onResume and drops in
 * onPause; onReceive reads the active network, stores its state and forwards only changes to the
 * listeners. Before any broadcast the state is unknown and reads as connected.
 */
package hk.norlelor.look_core.managers.nw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connectivity changes while resumed, delivered to the listeners on the main thread; a change only when
 * the state differs from the last one told.
 */
public class ConnectionManager extends BroadcastReceiver {

    public interface Listener {
        void onNetworkConnectionChanged(boolean connected);
    }

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first broadcast; then the last state passed on.
     */
    private Boolean mConnected;
    private boolean mRegistered;

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public boolean isConnected() {
        return mConnected == null || mConnected;
    }

    public void onResume(Context context) {
        if (mRegistered) return;
        mRegistered = true;
        // The application context is used in both calls, so registering and unregistering match
        // whichever activity passes its own context.
        context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onPause(Context context) {
        // unregisterReceiver throws for a receiver that is not registered, which this flag
        // prevents.
        if (!mRegistered) return;
        mRegistered = false;
        context.getApplicationContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        final boolean connected = info != null && info.isConnected();
        // The first broadcast is always passed on, as mConnected is still null; later ones only
        // when the state flips, so connected, connected, lost gives two calls.
        if (mConnected != null && mConnected == connected) return;
        mConnected = connected;
        // Listeners run after onReceive returns, on the main thread, each with the value taken
        // here.
        mMainHandler.post(() -> {
            for (Listener listener : mListeners) listener.onNetworkConnectionChanged(connected);
        });
    }
}
