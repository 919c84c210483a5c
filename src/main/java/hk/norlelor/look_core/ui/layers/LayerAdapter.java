/*
 * Owns one layer: its UILayerData, the bounds computed for it, and a LayerView created lazily by
 * getView. Parent bounds and new data both feed checkAndUpdateBounds, which recomputes the layer's
 * bounds and pushes them to the view only when they change. Updates that arrive before the view
 * exists are kept in fields and applied when getView builds it. Events from the view arrive
 * through the LayerListener methods and are forwarded to the listener set by the owner. Lookups
 * for nested layers go down through the view's own LayerOverlay.
 */
package hk.norlelor.look_core.ui.layers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import look.model.ui.PayloadDownloadStatus;
import look.model.ui.UIContentData;
import look.model.ui.UILayerData;
import look.ui.Bounds;
import look.ui.SizeHelper;

public class LayerAdapter implements LayerListener {

    //region -------------------- Fields --------------------------------------------------------------

    private LayerListener mListener;
    private UILayerData mData;
    private LayerView mView;
    /**
     * Both start as empty Bounds, so the first parent bounds or data that differ trigger a
     * recompute.
     */
    private Bounds mParentBounds = new Bounds();
    private Bounds mBounds = new Bounds();

    //endregion

    //region -------------------- Getters -----------------------------------------------------------------------------

    public String getId() {
        // Requires updateData to have run first, since mData starts null.
        return mData.getId();
    }

    public UILayerData getData() {
        return mData;
    }

    //endregion

    //region -------------------- Methods -----------------------------------------------------------------------------

    public void updateBounds(Bounds parentBounds) {
        // Equal bounds are ignored, so unchanged input causes no recompute and no view update.
        if (!parentBounds.equals(mParentBounds)) {
            mParentBounds = parentBounds;
            checkAndUpdateBounds();
        }
    }

    public boolean isMain() {
        return mData.isMain();
    }

    public void updateData(UILayerData data) {
        mData = data;
        if (mView != null) {
            mView.updateData(data);
        }
        checkAndUpdateBounds();
    }

    public void updateContent(boolean playWhenReady) {
        if (mView != null) {
            mView.checkAndUpdateContentData();
        }
    }

    public void updateWidgets() {
        if (mView != null) {
            mView.updateWidgets();
        }
    }

    public void updateDownloadStatus(PayloadDownloadStatus status) {
        if (mView != null) {
            mView.updateDownloadStatus(status);
        }
    }

    public void setListener(LayerListener listener) {
        this.mListener = listener;
    }


    /**
     * This method and the attach, detach and nested lookup methods call the view directly, so
     * getView must have run first.
     */
    public boolean onBackKeyPressed() {
        return mView.onBackKeyPressed();
    }

    public void attachView() {
        mView.attach();
    }

    public void detachView(boolean withAnimation) {
        mView.detach(withAnimation);
    }

    public View getView(Context context) {
        if (mView != null) {
            // An existing view is pulled out of its current parent, because Android rejects adding
            // a view that already has one.
            ViewParent parent = mView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mView);
            }
        }

        // A new view gets this adapter as its listener and receives the cached bounds and data, so
        // updates made before it existed are not lost.
        if (mView == null) {
            mView = new LayerView(context);
            mView.setListener(this);
            mView.updateBounds(mBounds);
            mView.updateData(mData);
        }
        return mView;
    }

    //endregion

    //region -------------------- Utils -----------------------------------------------------------------

    private void checkAndUpdateBounds() {
        if (mData != null) {
            // Bounds are derived from the parent bounds, the size SizeHelper computes from the
            // data, and the data's shadow.
            Bounds bounds = look.ui.Bounds.Companion.get(mParentBounds, SizeHelper.getSize(mData), mData.getShadow());
            if (!bounds.equals(mBounds)) {
                mBounds = bounds;
                if (mView != null) {
                    mView.updateBounds(bounds);
                }
            }
        }
    }

    public void handleKeyboard(boolean isKeyboardShown, int keyboardHeight) {
        if (mView != null) {
            mView.handleKeyboard(isKeyboardShown, keyboardHeight);
        }
    }

    //endregion

    //region -------------------- LayerListener -----------------------------------------------------------------------------

    @Override
    public void onContentFailed(String layerId, UIContentData content) {
        // Forwards the event upward unchanged; with no listener set, the event is dropped.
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

    public boolean isLayer(String layerId) {
        return mData.getId().equals(layerId);
    }

    public LayerAdapter getMainLayerAdapter() {
        // Searches the layers nested in this layer's view, and returns null when none of them is
        // main.
        return mView.getLayerOverlay().getMainLayerAdapter();
    }

    public LayerAdapter getLayerAdapter(String layerId) {
        return mView.getLayerOverlay().getLayerAdapter(layerId);
    }
}
