/*
 * Holds a clock widget's text color and transparency, hour format, date flag and time zone. It
 * adds these fields to the base widget's equality, hashing and copying.
 */
package hk.norlelor.look_core.ui.widgets.clock;

import hk.norlelor.look_core.ui.widgets.common.BaseWidgetData;

import java.util.Objects;

public class ClockData extends BaseWidgetData {
    public String mTextColor;
    public int mTextTransparency;
    public int mHourFormat;
    public boolean mShowDate;
    public WTimeZone mTimeZone;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base fields are compared first, so clocks that differ there are unequal before these
        // fields are checked.
        if (!super.equals(o)) return false;
        ClockData clockData = (ClockData) o;
        return mTextTransparency == clockData.mTextTransparency &&
                mHourFormat == clockData.mHourFormat &&
                mShowDate == clockData.mShowDate &&
                Objects.equals(mTextColor, clockData.mTextColor) &&
                Objects.equals(mTimeZone, clockData.mTimeZone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mTextColor, mTextTransparency, mHourFormat, mShowDate, mTimeZone);
    }

    @Override
    public ClockData copy() {
        ClockData data = new ClockData();
        super.copyBaseWidgetData(data);
        data.mTextColor = this.mTextColor;
        data.mTextTransparency = this.mTextTransparency;
        data.mHourFormat = this.mHourFormat;
        data.mShowDate = this.mShowDate;

        // The time zone is copied through its own copy() rather than shared. It stays null in the
        // copy when it is null here.
        if (this.mTimeZone != null)
            data.mTimeZone = this.mTimeZone.copy();

        return data;
    }
}
