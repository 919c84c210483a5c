package hk.norlelor.look_core.managers.weather;

import android.location.Location;

/**
 * A place to forecast: the device's position, or the location a widget names (a name or "lat,lon").
 */
public class WLocation {
    public final String mQuery;

    public WLocation(Location location) {
        this(location.getLatitude() + "," + location.getLongitude());
    }

    public WLocation(String query) {
        mQuery = query;
    }
}
