/*
 * Text widget data that wraps one TextBlock on top of the base fields. Equality, hashing and copy
 * all defer to the base class first and then to the block, treating a null block as a valid value.
 */
package hk.norlelor.look_core.ui.widgets.text;

import hk.norlelor.look_core.ui.widgets.common.BaseWidgetData;

public class TextData extends BaseWidgetData {
    public TextBlock mTextBlock;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TextData textData = (TextData) o;
        // Two instances with null blocks are equal, and a null block never equals a non-null one.
        return mTextBlock != null ? mTextBlock.equals(textData.mTextBlock) : textData.mTextBlock == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null block adds 0, so the hash stays equal to the base hash multiplied by 31.
        result = 31 * result + (mTextBlock != null ? mTextBlock.hashCode() : 0);
        return result;
    }

    @Override
    public TextData copy() {
        TextData copy = new TextData();
        super.copyBaseWidgetData(copy);
        // The copy gets its own TextBlock, so editing one never changes the other.
        if (mTextBlock != null) {
            copy.mTextBlock = mTextBlock.copy();
        }
        return copy;
    }
}
