/*
 * Base for widget adapters that each own one lazily created widget view and keep it in step with
 * the widget's model data and its placement inside the parent. Parent bounds arrive through
 * updateBounds and model data through updateData. Both feed checkAndUpdateBounds, which derives
 * the widget's own bounds and pushes them into the view only when they differ. getView builds the
 * view on first use via the subclass's createView, and detaches it from any earlier parent so it
 * can be added again. attachView and detachView do nothing here, so subclasses can override them.
 */
package hk.norlelor.look_core.ui.widgets.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import look.model.Shadow;
import look.model.ui.UIWidget;
import look.model.ui.UIWidgetButton;
import look.ui.Bounds;
import look.ui.SizeHelper;

public abstract class BaseWidgetAdapter<T extends UIWidget, V extends WidgetView> implements WidgetAdapter<T> {

    protected Bounds mParentBounds = new Bounds();
    protected Bounds mBounds = new Bounds();
    protected V mView;
    protected T mData;
    protected WidgetListener mListener;

    public BaseWidgetAdapter(T data) {
        this.mData = data;
    }

    @Override
    public void attachView() {
    }

    @Override
    public void detachView() {
    }

    @Override
    public void updateBounds(Bounds parentBounds) {
        // Parent bounds are compared by value, so an unchanged parent area skips the
        // recomputation.
        if (!parentBounds.equals(mParentBounds)) {
            mParentBounds = parentBounds;
            checkAndUpdateBounds();
        }
    }

    @Override
    public void updateData(T data, Context context) {
        // Equal data is ignored, so neither the bounds nor the view is touched.
        if (data.equals(mData)) {
            return;
        }
        this.mData = data;
        checkAndUpdateBounds();
        if (mView != null) {
            mView.updateData(data);
        }
    }

    @Override
    public UIWidget getWidgetData() {
        return mData;
    }

    @Override
    public View getView(Context context) {
        if (mView != null) {
            // A view still inside an old parent is removed first, because Android refuses to add a
            // view that already has a parent.
            ViewParent parent = mView.getView().getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mView.getView());
            }
        }
        initView(context);
        return mView.getView();
    }

    @Override
    public void setListener(WidgetListener listener) {
        this.mListener = listener;
    }

    protected void initView(Context context) {
        if (mView == null) {
            mView = createView(context);
            // Bounds go in before data because views lay themselves out from the bounds while
            // applying data.
            mView.updateBounds(mBounds);
            mView.updateData(mData);
        }
    }

    protected abstract V createView(Context context);

    protected void checkAndUpdateBounds() {
        if (mData != null) {
            // A shadow is taken into account only for button widgets; other types pass null.
            Bounds newBounds = Bounds.Companion.get(mParentBounds, SizeHelper.getSize(mData), getWidgetShadow(mData));
            if (!newBounds.equals(mBounds)) {
                mBounds = newBounds;
                if (mView != null) {
                    mView.updateBounds(mBounds);
                    mView.updateData(mData);
                }
            }
        }
    }

    private Shadow getWidgetShadow(T data) {
        if (data instanceof UIWidgetButton) {
            return ((UIWidgetButton) data).getShadow();
        }
        return null;
    }

}
