/*
 * Holds domain restriction settings with black and white lists of strings. The constructor creates
 * both lists empty, so they start non-null.
 */
package hk.norlelor.look_core.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WebRestrictionData
{
    public boolean mRestrictDomain;
    public String mDomain;
    public List<String> mBlackList;
    public List<String> mWhiteList;

    public WebRestrictionData()
    {
        mBlackList = new ArrayList<>();
        mWhiteList = new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WebRestrictionData that = (WebRestrictionData) o;
        // Lists are equal only with the same strings in the same order, so ["a","b"] and ["b","a"]
        // differ.
        return mRestrictDomain == that.mRestrictDomain &&
                Objects.equals(mDomain, that.mDomain) &&
                Objects.equals(mBlackList, that.mBlackList) &&
                Objects.equals(mWhiteList, that.mWhiteList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRestrictDomain, mDomain, mBlackList, mWhiteList);
    }
}
