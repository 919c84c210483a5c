/*
 * Holds the style and content of one block of text: size, colour, transparency, alignment, literal
 * text, a fit flag, an RSS flag and optional RssData. Equality and hashing cover every field, and
 * copy duplicates the block, deep-copying the RssData.
 */
package hk.norlelor.look_core.ui.widgets.text;

import hk.norlelor.look_core.ui.widgets.common.RssData;
import hk.norlelor.look_core.ui.widgets.common.TEXT_HOR_ALIGN;
import hk.norlelor.look_core.ui.widgets.common.TEXT_VER_ALIGN;

import java.util.Objects;

public class TextBlock {
    public float mSize;
    public String mColor;
    public int mTransparency;
    /**
     * A new block is left-aligned horizontally and centred vertically until these are set.
     */
    public TEXT_HOR_ALIGN mHorAlign = TEXT_HOR_ALIGN.LEFT;
    public TEXT_VER_ALIGN mVerAlign = TEXT_VER_ALIGN.CENTER;
    public String mText;
    public boolean mFitToSize;
    public boolean mUseRss;
    public RssData mRssData;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextBlock textBlock = (TextBlock) o;
        // The size is compared with primitive float equality. The strings and RssData go through
        // Objects.equals, so two nulls match, and the alignment enums are compared by identity.
        return mSize == textBlock.mSize &&
                mTransparency == textBlock.mTransparency &&
                mFitToSize == textBlock.mFitToSize &&
                mUseRss == textBlock.mUseRss &&
                Objects.equals(mColor, textBlock.mColor) &&
                mHorAlign == textBlock.mHorAlign &&
                mVerAlign == textBlock.mVerAlign &&
                Objects.equals(mText, textBlock.mText) &&
                Objects.equals(mRssData, textBlock.mRssData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSize, mColor, mTransparency, mHorAlign, mVerAlign, mText, mFitToSize, mUseRss, mRssData);
    }

    public TextBlock copy() {
        TextBlock copy = new TextBlock();
        copy.mSize = mSize;
        copy.mColor = mColor;
        copy.mTransparency = mTransparency;
        copy.mHorAlign = mHorAlign;
        copy.mVerAlign = mVerAlign;
        copy.mText = mText;
        copy.mFitToSize = mFitToSize;
        copy.mUseRss = mUseRss;
        // RssData is the only mutable field, so it alone is copied through its own copy; a null
        // value stays null.
        if (mRssData != null) {
            copy.mRssData = mRssData.copy();
        }
        return copy;
    }
}
