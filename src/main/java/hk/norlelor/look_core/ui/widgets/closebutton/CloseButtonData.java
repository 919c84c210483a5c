/*
 * Describes the close button a ButtonData can carry: its diameter, plus the color and transparency
 * of its symbol and background. Equality, hashing and copying are built on the base widget data.
 */
package hk.norlelor.look_core.ui.widgets.closebutton;

import hk.norlelor.look_core.ui.widgets.common.BaseWidgetData;
import hk.norlelor.look_core.ui.widgets.common.WIDGET_TYPE;

import java.util.Objects;

public class CloseButtonData extends BaseWidgetData {
    public int mDiameter;
    public String mSymbolColor;
    public int mSymbolTransparency;
    public String mBgColor;
    public int mBgTransparency;


    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.NONE;
    }

    @Override
    public String getId() {
        return "widget_close_button";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CloseButtonData that = (CloseButtonData) o;
        return mDiameter == that.mDiameter &&
                mSymbolTransparency == that.mSymbolTransparency &&
                mBgTransparency == that.mBgTransparency &&
                Objects.equals(mSymbolColor, that.mSymbolColor) &&
                Objects.equals(mBgColor, that.mBgColor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mDiameter, mSymbolColor, mSymbolTransparency, mBgColor, mBgTransparency);
    }

    @Override
    public CloseButtonData copy() {
        CloseButtonData data = new CloseButtonData();
        super.copyBaseWidgetData(data);
        // Every field is a primitive or a String, so after these assignments the copy shares
        // nothing that can be changed.
        data.mDiameter = this.mDiameter;
        data.mSymbolColor = this.mSymbolColor;
        data.mSymbolTransparency = this.mSymbolTransparency;
        data.mBgColor = this.mBgColor;
        data.mBgTransparency = this.mBgTransparency;
        return data;
    }
}
