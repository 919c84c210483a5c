/*
 * Groups the web options: UTM marks, controls and restrictions, each with its own on/off flag. The
 * lists and the restriction object start non-null and empty.
 */
package hk.norlelor.look_core.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WebDataConfig
{
    public boolean mUseUTM;
    public List<UTMMark> mUTMMarks = new ArrayList<>();

    public boolean mUseControls;
    public List<WebControlData> mControls = new ArrayList<>();

    public boolean mUseRestrictions;
    public WebRestrictionData mWebRestrictionData = new WebRestrictionData();

    public WebDataConfig()
    {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WebDataConfig that = (WebDataConfig) o;
        // Flags and contents are compared separately, so a disabled list still affects equality.
        // Lists compare element by element in order, using UTMMark and WebControlData equality.
        return mUseUTM == that.mUseUTM &&
                mUseControls == that.mUseControls &&
                mUseRestrictions == that.mUseRestrictions &&
                Objects.equals(mUTMMarks, that.mUTMMarks) &&
                Objects.equals(mControls, that.mControls) &&
                Objects.equals(mWebRestrictionData, that.mWebRestrictionData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUseUTM, mUTMMarks, mUseControls, mControls, mUseRestrictions, mWebRestrictionData);
    }
}
