/*
 * Keeps one WebControlData and lazily creates the WebControlView that draws it. The control's
 * bounds come from the parent bounds and the data's size via Bounds.Companion.get. A change to
 * either is recomputed and, once a view exists, pushed to it. Taps arrive from the view and are
 * passed on to this adapter's own listener.
 */
package hk.norlelor.look_core.ui.components.web.views.controls;

import android.view.View;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.data.WebControlData;

import look.ui.Bounds;

public class WebControlAdapter implements WebControlView.Listener {

    public interface Listener {
        void onControlAction(WebControlData data);
    }

    private Bounds mParentBounds = new Bounds();
    private Bounds mBounds = new Bounds();
    private WebControlData mData;
    private WebControlView mView;

    private Listener mListener;

    public WebControlAdapter(WebControlData data) {
        mData = data;
    }

    /**
     * Creating the view here is what makes attachView and detachView usable, since both assume
     * mView is already set.
     */
    public View getView() {
        if(mView == null){
            initView();
        }
        return mView.getView();
    }

    private void initView() {
        if (mView == null) {
            mView = new WebControlView(CoreApplication.getContext());
            mView.updateBounds(mBounds);
            mView.updateData(mData);
        }
    }

    public void updateBounds(Bounds newBounds) {
        if(!newBounds.equals(mParentBounds)) {
            mParentBounds = newBounds;
            checkAndUpdateBounds();
        }
    }

    public void updateData(WebControlData newData) {
        if(!newData.equals(mData)){
            mData = newData;
            checkAndUpdateBounds();
            if(mView != null)
                mView.updateData(mData);
        }
    }

    public WebControlData.TYPE getType() {
        return mData.mType;
    }

    public void setVisibility(boolean visible) {
        if (mView != null)
            mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void attachView() {
        mView.setListener(this);
    }

    public void detachView() {
        mView.setListener(null);
    }

    protected void checkAndUpdateBounds() {
        if (mData == null) return;

        // Recomputed from scratch each time; the view is only touched when the result differs from
        // the stored bounds.
        Bounds bounds = Bounds.Companion.get(mParentBounds, mData.getSize(), null);
        if (!bounds.equals(mBounds)) {
            mBounds = bounds;
            if (mView != null) {
                mView.updateBounds(mBounds);
                mView.updateData(mData);
            }
        }
    }

    @Override
    public void onControlAction(WebControlData data) {
        // Passes the adapter's current mData rather than the argument.
        if(mListener != null)
            mListener.onControlAction(mData);
    }
}
