/*
 * Holds a logo path and a color string. Two labels are equal when both fields match, and null
 * fields count as equal to each other.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

public class LabelData {
    public String mLogoPath;
    public String mColor;

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LabelData labelData = (LabelData) o;
        return Objects.equals(mLogoPath, labelData.mLogoPath) && Objects.equals(mColor, labelData.mColor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLogoPath, mColor);
    }
    //endregion
}
