/*
 * Logo widget data that adds an image-size flag, a transparency and a Graphic to the base fields.
 * Equality and hashing first apply the base-class result, and copy deep-copies the Graphic so the
 * copy never shares it.
 */
package hk.norlelor.look_core.ui.widgets.logo;

import hk.norlelor.look_core.ui.widgets.common.BaseWidgetData;
import hk.norlelor.look_core.ui.widgets.common.Graphic;

import java.util.Objects;

public class LogoData extends BaseWidgetData {
    public boolean mUseImageSize;
    public int mTransparency;
    public Graphic mGraphic;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base check already compares the base fields and the runtime class, so only the logo
        // fields remain to compare.
        if (!super.equals(o)) return false;
        LogoData logoData = (LogoData) o;
        return mUseImageSize == logoData.mUseImageSize &&
                mTransparency == logoData.mTransparency &&
                Objects.equals(mGraphic, logoData.mGraphic);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mUseImageSize, mTransparency, mGraphic);
    }

    @Override
    public LogoData copy() {
        LogoData copy = new LogoData();
        super.copyBaseWidgetData(copy);
        copy.mUseImageSize = mUseImageSize;
        copy.mTransparency = mTransparency;
        // A null graphic stays null in the copy; otherwise the copy gets its own Graphic rather
        // than a shared reference.
        if (mGraphic != null) {
            copy.mGraphic = mGraphic.copy();
        }
        return copy;
    }
}
