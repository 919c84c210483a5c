/*
 * Describes one rectangular layer of a layout: its placement, background, content display mode and
 * flags, its content tuple, its widgets, and any nested child layers. getContentSettings() turns
 * the display fields into ComponentSettings. copy() clones the whole subtree recursively. Default
 * builds a full-size layer with fixed ids.
 */
package hk.norlelor.look_core.data;

import hk.norlelor.look_core.ui.components.ComponentSettings;
import hk.norlelor.look_core.ui.widgets.WidgetCollection;
import hk.norlelor.look_core.utils.WidgetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LayerData {
    public String mId;
    public String mCycleId;
    /**
     * Null until content is assigned; equals and copy both accept null here.
     */
    public ContentTuple mContentData;

    /**
     * Placement values are floats. Default sets width and height to 100 and left and top to 0.
     */
    public float mWidth;
    public float mHeight;
    public float mLeft;
    public float mTop;
    public String mBgColor;
    public int mBgTransparency;

    public CONTENT_MODE mMode = CONTENT_MODE.FITS;

    public boolean mUseWebCache;
    public boolean mMuteEnabled;

    public List<LayerData> mLayers = new ArrayList<>();
    public WidgetCollection mWidgetCollection = new WidgetCollection();

    /**
     * The third argument is true only for a layer with no cycle id, so cycle layers and plain
     * layers get different settings.
     */
    public ComponentSettings getContentSettings() {
        return ComponentSettings.get(
                mMode,
                mMuteEnabled,
                mCycleId == null,
                mUseWebCache
        );
    }

    //region override
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LayerData layerData = (LayerData) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. The mLayers
        // comparison recurses into every nested layer and is order-sensitive.
        return Float.compare(layerData.mWidth, mWidth) == 0 && Float.compare(layerData.mHeight, mHeight) == 0 && Float.compare(layerData.mLeft, mLeft) == 0 && Float.compare(layerData.mTop, mTop) == 0 && mBgTransparency == layerData.mBgTransparency && mUseWebCache == layerData.mUseWebCache && mMuteEnabled == layerData.mMuteEnabled && Objects.equals(mId, layerData.mId) && Objects.equals(mCycleId, layerData.mCycleId) && Objects.equals(mContentData, layerData.mContentData) && Objects.equals(mBgColor, layerData.mBgColor) && mMode == layerData.mMode && Objects.equals(mLayers, layerData.mLayers) && Objects.equals(mWidgetCollection, layerData.mWidgetCollection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mCycleId, mContentData, mWidth, mHeight, mLeft, mTop, mBgColor, mBgTransparency, mMode, mUseWebCache, mMuteEnabled, mLayers, mWidgetCollection);
    }
    //endregion

    public static abstract class Default {
        public final static float WIDTH = 100.0f;
        public final static float HEIGHT = 100.0f;
        public final static float X = 0;
        public final static float Y = 0;
        public final static String ID = "default_layer_id";
        public final static String CYCLE_ID = "default_cycle_id";
        public final static String BG_COLOR = "#000000";
        public final static int BG_TRANSPARENCY = WidgetUtils.alpha(0);

        public static LayerData get() {
            LayerData layerData = new LayerData();
            layerData.mId = ID;
            layerData.mCycleId = CYCLE_ID;
            layerData.mLeft = X;
            layerData.mTop = Y;
            layerData.mWidth = WIDTH;
            layerData.mHeight = HEIGHT;
            layerData.mBgColor = BG_COLOR;
            layerData.mBgTransparency = BG_TRANSPARENCY;

            return layerData;
        }
    }

    /**
     * Produces an independent tree. Each nested layer is copied through this same method, so
     * changes to the copy's mLayers never reach the source's list.
     */
    public LayerData copy() {

        LayerData data = new LayerData();

        data.mId = mId;
        data.mCycleId = mCycleId;

        data.mWidth = mWidth;
        data.mHeight = mHeight;

        data.mLeft = mLeft;
        data.mTop = mTop;

        data.mBgColor = mBgColor;
        data.mBgTransparency = mBgTransparency;

        data.mMode = mMode;

        data.mUseWebCache = mUseWebCache;
        data.mMuteEnabled = mMuteEnabled;

        data.mWidgetCollection = mWidgetCollection.copy();

        // A null content tuple stays null in the copy.
        if (mContentData != null) {
            data.mContentData = mContentData.copy();
        }

        for (LayerData layerData : mLayers) {
            data.mLayers.add(layerData.copy());
        }

        return data;
    }
}
