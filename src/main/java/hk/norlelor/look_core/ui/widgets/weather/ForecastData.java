/*
 * Holds one forecast as handed to weather views: location, temperature text and icon name. mTS is
 * stamped with the creation time in milliseconds.
 */
package hk.norlelor.look_core.ui.widgets.weather;

import hk.norlelor.look_core.managers.weather.WLocation;

public class ForecastData {

    public final long mTS;
    public WLocation mWLocation;
    public String mLocation;
    public String mTemperature;
    public String mIconName;

    public ForecastData() {
        this.mTS = System.currentTimeMillis();
    }
}
