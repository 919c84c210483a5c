/*
 * Renders a scene in two stacked overlays, one for layers and one for widgets, inflated into this
 * frame. Scene data and screen bounds are kept here and pushed to both overlays together, but only
 * once bounds have been set, so a scene given first waits for the first bounds callback. Partial
 * payloads patch the stored scene and then ask the matching layer adapter, if one exists, to
 * refresh from it. Overlay callbacks are passed on to an optional Listener, each guarded against a
 * null listener.
 */
package hk.norlelor.look_core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.layers.LayerAdapter;
import hk.norlelor.look_core.ui.layers.LayerListener;
import hk.norlelor.look_core.ui.layers.LayerOverlay;
import hk.norlelor.look_core.ui.widgets.WidgetOverlay;

import java.util.ArrayList;
import java.util.Objects;

import look.model.ui.PayloadContentSettingsUpdate;
import look.model.ui.PayloadContentUpdate;
import look.model.ui.PayloadDownloadStatus;
import look.model.ui.PayloadWidgetsUpdate;
import look.model.ui.UIContentData;
import look.model.ui.UISceneData;
import look.ui.Bounds;

public class LayoutView extends FrameLayout implements LayerListener,
        WidgetOverlay.Listener, GlobalLayoutManager.Listener {
    /**
     * Callbacks for the host; content events carry only the content id, and isContentTimerEnabled
     * answers queries coming back from the layers.
     */
    interface Listener {
        void onContentFailed(String layerId, String contentId);

        void onContentEnd(String layerId, String contentId);

        void onWidget(String action);

        void onLayerInteraction(String layerId, long ts);

        boolean isContentTimerEnabled();
    }

    /**
     * Starts as an empty scene so partial updates that arrive before updateScene still have a
     * model to write into.
     */
    private UISceneData data = new UISceneData();
    /**
     * Starts unset; update() draws nothing until isSet() is true.
     */
    private Bounds mBounds = new Bounds();
    private LayerOverlay mLayerOverlay;
    private WidgetOverlay mWidgetOverlay;
    private Listener mListener;

    public LayoutView(Context context) {
        super(context);
        init(context);
    }

    public LayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this frame; requireNonNull
        // throws if the inflater service is missing.
        View view = Objects.requireNonNull(inflater).inflate(R.layout.layout_layout_view, this);
        mLayerOverlay = view.findViewById(R.id.id_layer_overlay);
        mLayerOverlay.setListener(this);
        mWidgetOverlay = view.findViewById(R.id.id_widget_overlay);
        mWidgetOverlay.setListener(this);
        this.setBackgroundColor(0xFF000000);
    }

    @Override
    public void onUpdateBounds(Bounds bounds) {
        // Unchanged bounds skip the re-render; new bounds re-apply the whole stored scene to both
        // overlays.
        if (!mBounds.equals(bounds)) {
            mBounds = bounds;
            update();
        }
    }

    public void updateScene(UISceneData data) {
        this.data = data;
        this.update();
    }

    public void updateContent(PayloadContentUpdate contentUpdate) {
        // The scene is patched before the adapter refreshes so the adapter reads the new content;
        // false marks a content change, against true for settings in updateContentSettings.
        // Without an adapter for the layer only the model changes, and it shows on the next full
        // update().
        this.data.updateContent(contentUpdate.getLayerId(), contentUpdate.getContent());
        LayerAdapter adapter = mLayerOverlay.getLayerAdapter(contentUpdate.getLayerId());
        if (adapter != null) adapter.updateContent(false);
    }

    public void updateContentSettings(PayloadContentSettingsUpdate contentUpdate) {
        this.data.updateContent(contentUpdate.getLayerId(), contentUpdate.getContent());
        LayerAdapter adapter = mLayerOverlay.getLayerAdapter(contentUpdate.getLayerId());
        if (adapter != null) adapter.updateContent(true);
    }

    public void updateWidgets(PayloadWidgetsUpdate widgetsUpdate) {
        this.data.updateWidgets(widgetsUpdate.getLayerId(), widgetsUpdate.getWidgets());

        // A null layer id means screen-level widgets, which go straight to the widget overlay;
        // otherwise the owning layer's adapter reloads its widgets.
        if (widgetsUpdate.getLayerId() == null) {
            mWidgetOverlay.updateData(widgetsUpdate.getWidgets());
        } else {
            LayerAdapter adapter = mLayerOverlay.getLayerAdapter(widgetsUpdate.getLayerId());
            if (adapter != null) {
                adapter.updateWidgets();
            }
        }
    }

    public void updateDownloadStatus(PayloadDownloadStatus status) {
        // Download status is not stored in the scene and reaches only the main layer; it is
        // dropped when there is no main adapter.
        LayerAdapter adapter = mLayerOverlay.getMainLayerAdapter();
        if (adapter != null) {
            adapter.updateDownloadStatus(status);
        }
    }

    @Override
    public void onKeyboardChanged(boolean visible, int height) {
        mLayerOverlay.handleKeyboard(visible, height);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void onPause() {
        mLayerOverlay.detach();
        mWidgetOverlay.detach();
    }

    public boolean onBackKeyPressed() {
        // Back presses are offered to the layers only when the app config enables it; false leaves
        // the key to the caller.
        if (CoreApplication.getAppConfigData().webLayoutBackKeyNavigation) {
            return mLayerOverlay.onBackKeyPressed();
        }
        return false;
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        // Clears both overlays but keeps the stored scene and the view's visibility, so show()
        // alone does not bring content back; updateScene or a bounds change re-renders it.
        mLayerOverlay.updateData(new ArrayList<>());
        mWidgetOverlay.updateData(new ArrayList<>());
    }

    private void update() {
        if (mBounds.isSet()) {
            mLayerOverlay.updateBounds(mBounds);
            mLayerOverlay.updateData(data.getLayers());
            mWidgetOverlay.updateBounds(mBounds);
            mWidgetOverlay.updateData(data.getWidgets());
        }
    }

    @Override
    public void onContentFailed(String layerId, UIContentData content) {
        // UIContentData is reduced to its id before it leaves this view.
        if (mListener != null) mListener.onContentFailed(layerId, content.getId());
    }

    @Override
    public void onContentEnd(String layerId, UIContentData content) {
        if (mListener != null) mListener.onContentEnd(layerId, content.getId());
    }

    @Override
    public void onWidget(String action) {
        if (mListener != null) mListener.onWidget(action);
    }

    @Override
    public void onContentInteraction(String layerId, long ts) {
        if (mListener != null) mListener.onLayerInteraction(layerId, ts);
    }

    @Override
    public boolean isContentTimerEnabled() {
        return mListener != null && mListener.isContentTimerEnabled();
    }

    @Override
    public void onWidgetAction(String action) {
        // Widget overlay actions and layer widget actions (onWidget) both end in
        // Listener.onWidget, so the listener cannot tell them apart.
        if (mListener != null) mListener.onWidget(action);
    }
}
