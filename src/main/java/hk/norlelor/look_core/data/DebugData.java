/*
 * Groups the server URL, version, time zone, network status and location shown for diagnostics.
 */
package hk.norlelor.look_core.data;

import android.location.Location;

public class DebugData {
    public String mServerUrl;
    public String mVersion;
    public String mTimeZone;
    public String mNetworkStatus;
    public Location mLocation;
}
