/*
 * Holds the identity, widget type, size, position and background fields that every widget data
 * class shares, and gives them value equality and hashing. Each subclass implements copy by
 * creating its own instance, calling copyBaseWidgetData to fill in these fields, and then copying
 * its own fields.
 */
package hk.norlelor.look_core.ui.widgets.common;

import java.util.Objects;

public abstract class BaseWidgetData implements WidgetData {

    public String mId;
    /**
     * Starts as NONE until a subclass or loader sets a real type.
     */
    public WIDGET_TYPE mType = WIDGET_TYPE.NONE;
    public float mWidth;
    public float mHeight;
    public float mLeft;
    public float mTop;
    public String mBgColor;
    public int mBgTransparency;

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public WIDGET_TYPE getType() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the runtime classes must match, two different subclasses with identical base
        // fields are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        BaseWidgetData that = (BaseWidgetData) o;
        // Float.compare treats two NaN values as equal but 0.0 and -0.0 as different.
        return Float.compare(that.mWidth, mWidth) == 0 &&
                Float.compare(that.mHeight, mHeight) == 0 &&
                Float.compare(that.mLeft, mLeft) == 0 &&
                Float.compare(that.mTop, mTop) == 0 &&
                mBgTransparency == that.mBgTransparency &&
                Objects.equals(mId, that.mId) &&
                mType == that.mType &&
                Objects.equals(mBgColor, that.mBgColor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mType, mWidth, mHeight, mLeft, mTop, mBgColor, mBgTransparency);
    }

    public abstract BaseWidgetData copy();

    /**
     * Writes every base field into dist; the strings and enum are immutable, so sharing the
     * references keeps the copy independent.
     */
    protected void copyBaseWidgetData(BaseWidgetData dist) {
        dist.mId = mId;
        dist.mType = mType;
        dist.mWidth = mWidth;
        dist.mHeight = mHeight;
        dist.mLeft = mLeft;
        dist.mTop = mTop;
        dist.mBgColor = mBgColor;
        dist.mBgTransparency = mBgTransparency;
    }
}
