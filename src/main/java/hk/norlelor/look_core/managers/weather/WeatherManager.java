/*
 * Forecasts are read on one background thread and posted to each listener on the main thread,
 * listeners keyed by id; a cache keyed by the location's query string lets a newly added widget
 * reuse a forecast. A full refresh runs every thirty minutes, on a new device position and when
 * the network returns; it empties the cache and reads again for each listener. A failed read
 * leaves the widget with what it showed until the next refresh.
 */
package hk.norlelor.look_core.managers.weather;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.managers.nw.ConnectionManager;
import hk.norlelor.look_core.ui.widgets.weather.ForecastData;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.Utils;
import look.model.ui.UIWidgetWeather;

/**
 * Forecasts for the weather widgets: each for the location the widget names, or for the device's position
 * when it asks for it. The weather service is outside code: it is asked at "/weather" on the host of the
 * server the player is set up with (cfg.json's server_url), with the location as q, and answers the
 * place's name, the temperature in Kelvin and an icon code (01d … 50n).
 */
public class WeatherManager implements ConnectionManager.Listener {
    private static final String TAG = "WeatherManager";
    /**
     * The first timed refresh comes a full period after start; until then widgets are served by
     * addListener and setLocation.
     */
    private static final long REFRESH_MSEC = 30 * 60 * 1000L;

    private final ConnectionManager mConnectionManager;
    private final Map<String, WeatherListener> mListeners = new ConcurrentHashMap<>();
    private final Map<String, ForecastData> mForecasts = new ConcurrentHashMap<>();
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the caller's thread and read on the executor; null until a position arrives, and
     * widgets that use it get nothing until then.
     */
    private volatile WLocation mDeviceLocation;

    public WeatherManager(ConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
    }

    public void start() {
        mConnectionManager.addListener(this);
        mExecutor.scheduleWithFixedDelay(this::refresh, REFRESH_MSEC, REFRESH_MSEC, TimeUnit.MILLISECONDS);
    }

    public void setLocation(WLocation location) {
        mDeviceLocation = location;
        // A new position empties the whole cache through refresh, forecasts for named locations
        // included.
        mExecutor.execute(this::refresh);
    }

    public void addListener(WeatherListener listener) {
        mListeners.put(listener.getWeatherListenerId(), listener);
        // cached is true here, so a location already read for another widget is not read again.
        mExecutor.execute(() -> update(listener, true));
    }

    public void removeListener(WeatherListener listener) {
        mListeners.remove(listener.getWeatherListenerId());
    }

    @Override
    public void onNetworkConnectionChanged(boolean connected) {
        if (connected) mExecutor.execute(this::refresh);
    }

    private void refresh() {
        // Cleared first so every listener below reads fresh data; listeners sharing a location
        // each read it, and each read replaces the cached entry.
        mForecasts.clear();
        for (WeatherListener listener : mListeners.values()) update(listener, false);
    }

    private void update(WeatherListener listener, boolean cached) {
        WLocation location = location(listener.getWeatherData());
        // A null location skips the listener: no device position yet, or an empty named location.
        if (location == null) return;
        ForecastData forecast = cached ? mForecasts.get(location.mQuery) : null;
        if (forecast == null) {
            try {
                forecast = forecast(location);
                mForecasts.put(location.mQuery, forecast);
            } catch (Exception e) {
                TLog.d(TAG, "update() -> " + location.mQuery + ": " + e);
                // Nothing is posted on failure, so the widget keeps its last forecast.
                return;
            }
        }
        ForecastData result = forecast;
        mMainHandler.post(() -> {
            // A listener removed before this runs is not told.
            if (mListeners.containsKey(listener.getWeatherListenerId())) listener.onWeatherUpdate(result);
        });
    }

    private WLocation location(UIWidgetWeather weather) {
        // A widget that uses the device position ignores its named location.
        if (weather.getUseDeviceLocation()) return mDeviceLocation;
        String location = weather.getLocation();
        return location == null || location.isEmpty() ? null : new WLocation(location);
    }

    private ForecastData forecast(WLocation location) throws Exception {
        Uri server = Uri.parse(CoreApplication.getAppConfigData().serverUrl);
        // Only the scheme and host:port of server_url are kept and its path is dropped; Uri.encode
        // percent-encodes the query, so the comma of "lat,lon" is sent as %2C.
        String url = server.getScheme() + "://" + server.getEncodedAuthority() + "/weather?q=" + Uri.encode(location.mQuery);
        JSONObject json = new JSONObject(Utils.httpGet(url));
        ForecastData forecast = new ForecastData();
        forecast.mWLocation = location;
        forecast.mLocation = json.optString("name", location.mQuery);
        // Locale.ROOT keeps a dot as the decimal separator on any device: 293.156 gives "293.16",
        // 300 gives "300.00".
        forecast.mTemperature = String.format(Locale.ROOT, "%.2f", json.getDouble("temp"));
        // A missing temp or icon throws JSONException, which update logs as a failed read; a
        // missing name falls back to the query.
        forecast.mIconName = json.getString("icon");
        return forecast;
    }
}
