/*
 * Frame layout that shows a stack of layers, one LayerAdapter per layer id, and relays their
 * events to its own listener. updateData reconciles the adapters with a new list: adapters whose
 * id reappears are reused, new ids get new adapters, and missing ones are detached. All views are
 * then re-added in list order. Bounds set with updateBounds are passed to every current adapter
 * and to each adapter created later. Each adapter's LayerView holds its own nested LayerOverlay,
 * so the main-layer and id lookups search the whole tree.
 */
package hk.norlelor.look_core.ui.layers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import look.model.ui.UIContentData;
import look.model.ui.UILayerData;
import look.ui.Bounds;

public class LayerOverlay extends FrameLayout implements LayerListener {

    //region -------------------- Fields --------------------------------------------------------------

    private final List<UILayerData> mLayersData = new ArrayList<>();
    /**
     * Adapters keyed by layer id, one for each distinct id in mLayersData.
     */
    private final Map<String, LayerAdapter> mAdapters = new HashMap<>();
    private LayerListener mListener;
    private Bounds mBounds = new Bounds();

    //endregion

    //region -------------------- Init -----------------------------------------------------------------

    public LayerOverlay(Context context) {
        super(context);
    }

    public LayerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion

    //region -------------------- Methods -----------------------------------------------------------------------------

    public void setListener(LayerListener listener) {
        this.mListener = listener;
    }

    public void updateBounds(Bounds parentBounds) {
        // Unchanged bounds stop here, so adapters are not asked to recompute.
        if (!parentBounds.equals(mBounds)) {
            mBounds = parentBounds;
            for (LayerAdapter adapter : mAdapters.values()) {
                adapter.updateBounds(mBounds);
            }
        }
    }

    public LayerAdapter getMainLayerAdapter() {
        // Depth first: each adapter is checked, then the layers nested in it. HashMap order is
        // unspecified, so when there are several main layers, which one is returned is not fixed.
        for (LayerAdapter adapter : mAdapters.values()) {
            if (adapter.isMain()) {
                return adapter;
            }

            LayerAdapter mainLayer = adapter.getMainLayerAdapter();
            if (mainLayer != null) {
                return mainLayer;
            }
        }

        return null;
    }

    public LayerAdapter getLayerAdapter(String id) {
        for (LayerAdapter adapter : mAdapters.values()) {
            if (adapter.isLayer(id)) {
                return adapter;
            }

            LayerAdapter adapter2 = adapter.getLayerAdapter(id);
            if (adapter2 != null) {
                return adapter2;
            }
        }

        return null;
    }

    public void updateData(List<UILayerData> layersData) {
        // A null list leaves the current layers untouched, while an empty list removes them all.
        if (layersData == null) {
            return;
        }

        mLayersData.clear();
        mLayersData.addAll(layersData);

        Map<String, LayerAdapter> newAdapters = new HashMap<>();

        for (UILayerData data : mLayersData) {
            LayerAdapter adapter = mAdapters.get(data.getId());
            if (adapter == null) {
                adapter = new LayerAdapter();
                // A new adapter gets the current bounds before its data, so its first bounds
                // computation already has both inputs.
                adapter.updateBounds(mBounds);
                adapter.updateData(data);
            } else {
                adapter.updateData(data);
                // A reused adapter detaches its view without animation, because the view is
                // re-added and attached again below.
                adapter.detachView(false);
            }
            newAdapters.put(data.getId(), adapter);
            // Removing each matched id leaves only layers absent from the new list in mAdapters.
            mAdapters.remove(data.getId());
        }

        for (String layerId : mAdapters.keySet()) {
            LayerAdapter adapter = mAdapters.get(layerId);
            // Dropped layers detach with animation and lose their listener, so later events from
            // them go nowhere.
            adapter.detachView(true);
            adapter.setListener(null);
        }

        mAdapters.clear();
        mAdapters.putAll(newAdapters);

        // All children are removed and re-added in list order, so a later layer sits above earlier
        // ones; for a list [a, b], b is drawn over a.
        removeAllViews();
        for (UILayerData data : mLayersData) {
            LayerAdapter adapter = mAdapters.get(data.getId());
            if (adapter != null) {
                adapter.setListener(this);
                addView(adapter.getView(getContext()));
                adapter.attachView();
            }
        }
    }

    public void handleKeyboard(boolean isKeyboardShown, int keyboardHeight) {
        for (LayerAdapter adapter : mAdapters.values()) {
            adapter.handleKeyboard(isKeyboardShown, keyboardHeight);
        }
    }

    public boolean onBackKeyPressed() {
        boolean handled = false;
        // Every adapter gets the back key, even after one has handled it; the result is true if
        // any adapter handled it.
        for (LayerAdapter adapter : mAdapters.values()) {
            if (adapter.onBackKeyPressed()) {
                handled = true;
            }
        }
        return handled;
    }

    public void detach() {
        // Detaches every layer with animation, then forgets all adapters and layer data.
        for (String id : mAdapters.keySet()) {
            LayerAdapter adapter = mAdapters.get(id);
            if (adapter != null) {
                adapter.detachView(true);
            }
        }

        mAdapters.clear();
        mLayersData.clear();
    }

    //endregion

    //region -------------------- LayerListener -----------------------------------------------------------------------------

    @Override
    public void onContentFailed(String layerId, UIContentData content) {
        if (mListener != null) {
            mListener.onContentFailed(layerId, content);
        }
    }

    @Override
    public void onContentEnd(String layerId, UIContentData content) {
        if (mListener != null) {
            mListener.onContentEnd(layerId, content);
        }
    }

    @Override
    public void onWidget(String action) {
        if (mListener != null) {
            mListener.onWidget(action);
        }
    }

    @Override
    public void onContentInteraction(String contentId, long timeMs) {
        if (mListener != null) {
            mListener.onContentInteraction(contentId, timeMs);
        }
    }

    @Override
    public boolean isContentTimerEnabled() {
        // Returns false when no listener is set.
        return mListener != null && mListener.isContentTimerEnabled();
    }


    //endregion
}
