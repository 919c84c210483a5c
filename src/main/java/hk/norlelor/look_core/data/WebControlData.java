/*
 * Describes a back or refresh control with float position and size and two flags; equality and
 * hashing cover every field.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

import look.ui.FloatSize;

public class WebControlData
{
    public enum TYPE
    {
        CTRL_BACK("back"),
        CTRL_REFRESH("refresh");

        private final String mType;

        TYPE(String type)
        {
            mType = type;
        }

        /**
         * Lookup ignores case; unknown text or null falls back to CTRL_BACK. "Refresh" gives
         * CTRL_REFRESH, and "reload" gives CTRL_BACK.
         */
        public static TYPE get(String type)
        {
            for (TYPE t : TYPE.values())
            {
                if (t.mType.equalsIgnoreCase(type))
                    return t;
            }
            return TYPE.CTRL_BACK;
        }
    }

    public TYPE mType = TYPE.CTRL_BACK;
    public float mLeft;
    public float mTop;
    public float mWidth;
    public float mHeight;
    public boolean mUseImageSize;
    public boolean mUseParentRoot;

    public FloatSize getSize()
    {
        // The arguments go in the order width, height, left, top, not the order the fields are
        // declared.
        return new FloatSize(mWidth, mHeight, mLeft, mTop);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WebControlData that = (WebControlData) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // the boxed Float values that Objects.hash uses, so equal objects hash alike.
        return Float.compare(that.mLeft, mLeft) == 0 &&
                Float.compare(that.mTop, mTop) == 0 &&
                Float.compare(that.mWidth, mWidth) == 0 &&
                Float.compare(that.mHeight, mHeight) == 0 &&
                mUseImageSize == that.mUseImageSize &&
                mUseParentRoot == that.mUseParentRoot &&
                mType == that.mType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mLeft, mTop, mWidth, mHeight, mUseImageSize, mUseParentRoot);
    }
}
