/*
 * Weather widget data that adds text colour and transparency, a units value, a device-location
 * flag and a location string to the base fields. Every added field is a primitive, an enum or a
 * string, so copy only assigns fields and needs no nested copying.
 */
package hk.norlelor.look_core.ui.widgets.weather;

import hk.norlelor.look_core.ui.widgets.common.BaseWidgetData;

import java.util.Objects;

public class WeatherData extends BaseWidgetData {
    public String mTextColor;
    public int mTextTransparency;
    public WEATHER_UNITS mUnits;
    public boolean mUseDeviceLocation;
    public String mLocation;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        WeatherData that = (WeatherData) o;
        // The units value is an enum, so identity comparison with == is enough; a null on both
        // sides counts as equal.
        return mTextTransparency == that.mTextTransparency &&
                mUseDeviceLocation == that.mUseDeviceLocation &&
                Objects.equals(mTextColor, that.mTextColor) &&
                mUnits == that.mUnits &&
                Objects.equals(mLocation, that.mLocation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mTextColor, mTextTransparency, mUnits, mUseDeviceLocation, mLocation);
    }

    @Override
    public WeatherData copy() {
        WeatherData copy = new WeatherData();
        super.copyBaseWidgetData(copy);
        copy.mTextColor = mTextColor;
        copy.mTextTransparency = mTextTransparency;
        // The enum and strings are immutable, so the copy shares their references without the two
        // objects affecting each other.
        copy.mUnits = mUnits;
        copy.mUseDeviceLocation = mUseDeviceLocation;
        copy.mLocation = mLocation;
        return copy;
    }
}
