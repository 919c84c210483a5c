/*
 * Holds an item's data and bounds, and creates its view lazily on the first getView call, copying
 * the stored bounds and data into it. Calls made before the view exists only update the stored
 * values; once it exists, they are forwarded. As the view's listener, it turns end, touch and
 * failure events into ComponentListener calls, retrying failed items up to five times and dropping
 * the skip from the third retry on.
 */
package hk.norlelor.look_core.ui.components.common;

import android.view.View;

import hk.norlelor.look_core.ui.components.ComponentAdapter;
import hk.norlelor.look_core.ui.components.ComponentListener;

import look.model.ContentType;
import look.model.ui.PayloadDownloadStatus;
import look.model.ui.UIContentData;
import look.ui.Bounds;

abstract public class BaseComponentAdapter implements ComponentAdapter, BaseComponent.Listener {

    /**
     * Restarts allowed per data item; the sixth restart request reports failure instead.
     */
    protected static final int MAX_RESTART_COUNTER = 5;
    /**
     * Retries up to this count keep the original skip; later retries start from 0.
     */
    protected static final int SAME_SKIP_COUNTER = 2;

    protected ComponentListener mListener;

    protected Bounds mBounds = new Bounds();
    protected UIContentData mData;

    protected BaseComponent mView;

    /**
     * Reset to 0 by updateData, so each new item gets a full set of retries.
     */
    protected int mRestartCounter;

    public UIContentData getData() {
        return mData;
    }

    /**
     * None while no data has been set.
     */
    public ContentType getType() {
        return mData != null ? mData.getType() : ContentType.None;
    }

    public void setListener(ComponentListener listener) {
        mListener = listener;
    }

    /**
     * Stored even without a view, so getView can apply it later.
     */
    public void updateBounds(Bounds ab) {
        mBounds = ab;
        if (mView != null) {
            mView.updateBounds(ab);
        }
    }

    public void updateData(UIContentData vt) {
        mData = vt;
        mRestartCounter = 0;
        if (mView != null) {
            mView.updateData(vt);
        }
    }

    public void updateDownloadStatus(PayloadDownloadStatus pds) {
        if (mView != null) {
            mView.showDownloadStatus(pds);
        }
    }

    public View getView() {
        // initView must assign mView. mData may still be null here; AudioComponent's update
        // ignores null data.
        if (mView == null) {
            initView();
            mView.updateBounds(mBounds);
            mView.updateData(mData);
        }
        return mView;
    }

    public void attachView() {
        if (mView != null) {
            mView.attach();
        }
    }

    public void detachView(boolean destroyPlayer) {
        if (mView != null) {
            mView.detach(destroyPlayer);
        }
    }

    public void handleKeyboard(boolean isOpened, int size) {
        if (mView != null) {
            mView.handleKeyboard(isOpened, size);
        }
    }

    /**
     * Without a view, the back key is reported as unhandled.
     */
    public boolean onBackKeyPressed() {
        if (mView != null) {
            return mView.onBackKeyPressed();
        }
        return false;
    }

    //////////////////////////////////////////////////////////
    ////////////////  internal
    //////////////////////////////////////////////////////////

    @Override
    public void onEnd() {
        if (mListener != null) {
            mListener.onComponentEnd(mData);
        }
    }

    @Override
    public void onFailed(boolean restart) {
        //component has reported a failure
        if (restart) {
            mRestartCounter++;
            if (mRestartCounter <= MAX_RESTART_COUNTER) {
                //after repeated failures drop the skip time
                if (mRestartCounter > SAME_SKIP_COUNTER) {
                    mData.setSkip(0);//set skip time to zero
                }

                //restart view
                if (mView != null) {
                    mView.updateData(mData);
                }
            } else {// still not working after N attempts, report failure
                if (mListener != null) {
                    mListener.onComponentFailed(mData);
                }
            }
        } else {//only report failure
            if (mListener != null) {
                mListener.onComponentFailed(mData);
            }
        }
    }

    @Override
    public void onContentInteraction(long when) {
        if (mListener != null) {
            mListener.onComponentInteraction(when);
        }
    }

    @Override
    public boolean isContentTimerEnabled() {
        boolean timerEnabled = false;

        if (mListener != null) {
            timerEnabled = mListener.isComponentTimerEnabled();
        }

        return timerEnabled;
    }

    /////////////////////////////
    /////// ABSTRACT
    ///////////////////////////////

    protected abstract void initView();
}
