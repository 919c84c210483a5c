/*
 * Listens for the device's position from every enabled provider between onResume and onPause, and
 * hands each fix, the last known one at resume included, straight to the single listener on the
 * main thread. Without a location service or the coarse permission, resume does nothing and no fix
 * arrives.
 */
package hk.norlelor.look_core.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import hk.norlelor.look_core.utils.TLog;

/**
 * The device's position from LocationManager, while resumed and while the location permission is granted.
 */
public class PositionManager implements LocationListener {
    private static final String TAG = "PositionManager";
    /**
     * Update thresholds passed to each provider: ten minutes and 500 metres.
     */
    private static final long MIN_TIME_MSEC = 10 * 60 * 1000L;
    private static final float MIN_DISTANCE_M = 500f;

    public interface Listener {
        void onLocationChanged(Location location);
    }

    private final Context mContext;
    private final Listener mListener;
    private final LocationManager mLocationManager;

    public PositionManager(Context context, Listener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void onResume() {
        if (mLocationManager == null || ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getProviders(true) lists only the providers enabled now; one enabled later is not
        // registered until the next resume.
        for (String provider : mLocationManager.getProviders(true)) {
            try {
                // Updates arrive on the main looper, so the listener runs on the main thread
                // whichever thread called onResume.
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MSEC, MIN_DISTANCE_M, this, Looper.getMainLooper());
                Location last = mLocationManager.getLastKnownLocation(provider);
                // The cached fix is passed on at once, so the listener has a position without
                // waiting for the first update; with two providers it may get two fixes in a row.
                if (last != null) onLocationChanged(last);
            } catch (SecurityException | IllegalArgumentException e) {
                TLog.d(TAG, "onResume() -> " + provider + ": " + e.getMessage());
            }
        }
    }

    public void onPause() {
        // removeUpdates drops this listener from every provider in one call.
        if (mLocationManager != null) mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mListener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
