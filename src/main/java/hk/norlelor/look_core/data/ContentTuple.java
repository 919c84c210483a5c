/*
 * Pairs a content item with the widgets shown alongside it. copy() duplicates both halves through
 * their own copy methods.
 */
package hk.norlelor.look_core.data;

import hk.norlelor.look_core.ui.widgets.WidgetCollection;

import java.util.Objects;

public class ContentTuple {
    public ContentData mData;
    public WidgetCollection mWidgetCollection = new WidgetCollection();

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentTuple that = (ContentTuple) o;
        return Objects.equals(mData, that.mData) && Objects.equals(mWidgetCollection, that.mWidgetCollection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mData, mWidgetCollection);
    }
    //endregion

    public ContentTuple copy() {
        ContentTuple contentTuple = new ContentTuple();
        // The content may be null, and the copy then keeps null rather than failing.
        if (mData != null) {
            contentTuple.mData = mData.copy();
        }
        // Uses WidgetCollection.copy() rather than reusing this tuple's collection reference.
        contentTuple.mWidgetCollection = mWidgetCollection.copy();

        return contentTuple;
    }
}
