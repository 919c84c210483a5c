/*
 * Describes a screen layout as an id and tag, a list of top-level layers, the current content and
 * the layout-level widgets. Helpers read or adjust the layers that have a cycle id, and copy()
 * duplicates the whole structure.
 */
package hk.norlelor.look_core.data;

import hk.norlelor.look_core.ui.widgets.WidgetCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LayoutData {
    public String mId;
    public String mTag;
    public List<LayerData> mLayers = new ArrayList<>();
    public ContentTuple mCurrentContent;
    public WidgetCollection mWidgetCollection = new WidgetCollection();

    /**
     * Scans only the top-level layers, not their nested mLayers. Ids keep the layer order and
     * duplicates are kept. Layers without a cycle id are skipped, so an empty list means none has
     * one.
     */
    public List<String> getCycleLayerIds() {
        List<String> ids = new ArrayList<>();
        for (LayerData layerData : mLayers) {
            if (layerData.mCycleId != null) {
                ids.add(layerData.mCycleId);
            }
        }

        return ids;
    }

    /**
     * Clears screen buttons in the layout's own widgets and in top-level layers that have a cycle
     * id. Layers with a null cycle id and all nested layers keep theirs.
     */
    public void excludeAllScreenButtons() {
        mWidgetCollection.excludeAllScreenButtons();
        for (LayerData layerData : mLayers) {
            if (layerData.mCycleId != null) {
                layerData.mWidgetCollection.excludeAllScreenButtons();
            }
        }
    }

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LayoutData that = (LayoutData) o;
        return Objects.equals(mId, that.mId) && Objects.equals(mTag, that.mTag) && Objects.equals(mCurrentContent, that.mCurrentContent) && Objects.equals(mLayers, that.mLayers) && Objects.equals(mWidgetCollection, that.mWidgetCollection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mTag, mCurrentContent, mLayers, mWidgetCollection);
    }
    //endregion

    public static abstract class Default {
        private final static String ID = "default_layout_id";
        private final static String TAG = "default_layout_tag";

        public static LayoutData get() {
            LayoutData layoutData = new LayoutData();
            layoutData.mId = ID;
            layoutData.mTag = TAG;
            return layoutData;
        }
    }

    /**
     * Each layer is copied through LayerData.copy, so the whole layer tree is duplicated. A null
     * current content stays null.
     */
    public LayoutData copy() {
        LayoutData layoutData = new LayoutData();
        layoutData.mId = mId;
        layoutData.mTag = mTag;
        layoutData.mWidgetCollection = mWidgetCollection.copy();
        if (mCurrentContent != null) {
            layoutData.mCurrentContent = mCurrentContent.copy();
        }
        for (LayerData layerData : mLayers) {
            layoutData.mLayers.add(layerData.copy());
        }

        return layoutData;
    }
}
