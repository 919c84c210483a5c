package hk.norlelor.look_core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import hk.norlelor.look_core.ui.widgets.common.WidgetAdapter;
import hk.norlelor.look_core.ui.widgets.common.WidgetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import look.model.ui.UILayerData;
import look.model.ui.UIWidget;
import look.ui.Bounds;

/**
 * Hosts the widget views of one layer. Adapters are keyed by widget id, and views are stacked in
 * the order of the widget list.
 */
public class WidgetOverlay extends FrameLayout implements WidgetListener {
    private Listener mListener;
    private ArrayList<UIWidget> mWidgetCollection = new ArrayList<>();
    private final Map<String, WidgetAdapter> mAdapters = new HashMap<>();
    private Bounds mBounds = new Bounds();

    public WidgetOverlay(Context context) {
        super(context);
    }

    public WidgetOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * No widget cleanup happens on detach.
     */
    public void detach() {
        // nothing to do
    }

    /**
     * Only existing adapters are updated here. New adapters receive the current bounds when they
     * are created in updateData.
     */
    public void updateBounds(Bounds bounds) {
        if (!bounds.equals(mBounds)) {
            // update bounds
            mBounds = bounds;

            // update all active adapters to recalculate view dimensions
            for (final WidgetAdapter adapter : mAdapters.values()) {
                adapter.updateBounds(mBounds);
            }
        }
    }

    public void updateData(UILayerData data) {
        updateData(data.getWidgets());
    }

    /**
     * The whole rebuild is skipped when the list equals the last one element by element.
     */
    public void updateData(List<UIWidget> widgets) {
        // rebuild only if the widget list changed
        if (!widgets.equals(mWidgetCollection)) {
            // A copy is stored so that later changes to the caller's list cannot make the next
            // comparison look equal.
            mWidgetCollection = new ArrayList<>(widgets);
            // build adapters and map with id
            Map<String, WidgetAdapter> adapters = new HashMap<>();
            for (final UIWidget widgetData : widgets) {
                // reuse the existing adapter for this id if possible
                WidgetAdapter adapter = mAdapters.get(widgetData.getId());
                if (adapter == null) {
                    // no adapter for this id -> create one
                    adapter = WidgetHelper.getAdapter(widgetData);
                    // update bounds to trigger rebuild
                    adapter.updateBounds(mBounds);
                } else if (isTypeChanged(widgetData, adapter.getWidgetData())) {
                    // widget type changed -> create new adapter
                    adapter = WidgetHelper.getAdapter(widgetData);
                    // update bounds force
                    adapter.updateBounds(mBounds);
                } else if (!widgetData.equals(adapter.getWidgetData())) {
                    // properties changed -> rebuild item layout
                    adapter.updateBounds(mBounds);
                }
                // always update data
                adapter.updateData(widgetData, getContext());
                // Each reused id is removed from the old map, so after the loop the old map holds
                // only adapters for widgets that are gone.
                adapters.put(widgetData.getId(), adapter);
                // remove from old map so only unused adapters remain there
                mAdapters.remove(widgetData.getId());
            }
            // dispose rest adapter in old map
            for (final String id : mAdapters.keySet()) {
                // Adapters whose widget is gone are detached and unhooked so their callbacks stop.
                final WidgetAdapter adapter = mAdapters.get(id);
                adapter.detachView();
                adapter.setListener(null);
            }
            // clean up old map
            mAdapters.clear();
            // re add newly created items
            mAdapters.putAll(adapters);
            // flush old views from container
            removeAllViews();
            // add views in widget order
            for (UIWidget widgetData : mWidgetCollection) {
                WidgetAdapter adapter = mAdapters.get(widgetData.getId());
                if (adapter != null) {
                    View view = adapter.getView(getContext());
                    addView(view);
                    adapter.attachView();
                    // The listener is assigned after attaching, on every rebuild.
                    adapter.setListener(this);
                }
            }
        }
    }

    /**
     * Compares simple class names only, so classes with the same simple name in different packages
     * count as the same type.
     */
    private boolean isTypeChanged(UIWidget widgetData, UIWidget widgetData1) {
        return !widgetData.getClass().getSimpleName().equals(widgetData1.getClass().getSimpleName());
    }

    @Override
    public void onWidgetAction(String callback) {
        if (mListener != null) {
            mListener.onWidgetAction(callback);
        }
    }

    /**
     * Receives callback strings from widget actions.
     */
    public interface Listener {
        void onWidgetAction(String callback);
    }
}
