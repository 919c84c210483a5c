/*
 * Describes a rectangle as a size and a top-left offset, together with the size of the root area
 * it lies in. Child rectangles are derived from a parent by percentages through get(), and isSet()
 * tells whether the sizes have been filled in.
 */
package hk.norlelor.look_core.data;

import java.util.Objects;

public class Bounds {

    public int mWidth;
    public int mHeight;
    public int mRootWidth;
    public int mRootHeight;

    public int mLeft;
    public int mTop;


    /**
     * Turns percentages of the parent's width and height into pixels and copies the root size
     * unchanged. Example: parent width 1920, x 25 and width 50 give mLeft 480 and mWidth 960. The
     * offset is relative to the parent, because the parent's own mLeft and mTop are not added. The
     * int casts truncate toward zero.
     */
    public static Bounds get(Bounds bounds, float x, float y, float width, float height) {
        Bounds newBounds = new Bounds();

        newBounds.mRootWidth = bounds.mRootWidth;
        newBounds.mRootHeight = bounds.mRootHeight;

        newBounds.mWidth = (int) (width * bounds.mWidth / 100.0f);
        newBounds.mHeight = (int) (height * bounds.mHeight / 100.0f);

        newBounds.mLeft = (int) (x * bounds.mWidth / 100.0f);
        newBounds.mTop = (int) (y * bounds.mHeight / 100.0f);

        return newBounds;
    }

    public Bounds() {
    }

    public Bounds(int rootWidth, int rootHeight,
                  int x, int y,
                  int width, int height) {

        mRootWidth = rootWidth;
        mRootHeight = rootHeight;
        mWidth = width;
        mHeight = height;

        mLeft = x;
        mTop = y;
    }

    /**
     * Offsets are left out of the check because a rectangle at 0,0 is valid; any zero size counts
     * as not set.
     */
    public boolean isSet() {
        return mRootWidth != 0 && mRootHeight != 0 &&
                mWidth != 0 && mHeight != 0;
    }

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bounds bounds = (Bounds) o;
        return mRootWidth == bounds.mRootWidth && mRootHeight == bounds.mRootHeight && mWidth == bounds.mWidth && mHeight == bounds.mHeight && mLeft == bounds.mLeft && mTop == bounds.mTop;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRootWidth, mRootHeight, mWidth, mHeight, mLeft, mTop);
    }
    //endregion
}
