/*
 * Connects a close-button model to its view. createView picks the image-based view when the model
 * has an image path. Attach and detach set and clear this adapter as the view's button listener,
 * and each press is passed to the widget listener with the widget's id.
 */
package hk.norlelor.look_core.ui.widgets.closebutton;

import android.content.Context;

import hk.norlelor.look_core.ui.widgets.WidgetHelper;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetAdapter;
import hk.norlelor.look_core.ui.widgets.common.ButtonListener;

import look.model.ui.UIWidgetCloseButton;

public class CloseButtonAdapter extends BaseWidgetAdapter<UIWidgetCloseButton, CloseButtonView> implements ButtonListener {

    public CloseButtonAdapter(UIWidgetCloseButton data) {
        super(data);
    }


    @Override
    public void attachView() {
        mView.setListener(this);
    }

    @Override
    public void detachView() {
        mView.setListener(null);
    }

    @Override
    protected CloseButtonView createView(Context context) {
        return WidgetHelper.getCloseButtonView(context, mData.getImagePath() != null);
    }

    @Override
    public void onButtonAction() {
        if (mListener != null) {
            mListener.onWidgetAction(mData.getId());
        }
    }
}
