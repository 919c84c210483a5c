/*
 * Binds a UIWidgetButton model to one of three ButtonView kinds chosen from its flags, and turns
 * the view's button presses into a widget action carrying the widget id. updateData rebuilds the
 * view when the kind changes and otherwise refreshes the existing one in place. attachView and
 * detachView hook and unhook this adapter as the view's listener, so presses are reported only
 * while attached.
 */
package hk.norlelor.look_core.ui.widgets.button;

import android.content.Context;

import hk.norlelor.look_core.ui.widgets.WidgetHelper;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetAdapter;
import hk.norlelor.look_core.ui.widgets.common.ButtonListener;

import look.model.ui.UIWidgetButton;

public class ButtonAdapter extends BaseWidgetAdapter<UIWidgetButton, ButtonView> implements ButtonListener {


    public ButtonAdapter(UIWidgetButton widget) {
        super(widget);
    }

    @Override
    public void updateData(UIWidgetButton widget, Context context) {
        if (!widget.equals(mData)) {
            // The old kind is read before mData is replaced; reading it afterwards would compare
            // the new widget with itself.
            WidgetHelper.BUTTON_VIEW oldViewType = getViewType(mData);
            WidgetHelper.BUTTON_VIEW newViewType = getViewType(widget);
            mData = widget;
            if (!oldViewType.equals(newViewType)) {
                mView.setListener(null);
                mView = null;
                checkAndUpdateBounds();
                initView(context);
            } else {
                checkAndUpdateBounds();
                if (mView != null)
                    mView.updateData(mData);
            }
        }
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
    protected ButtonView createView(Context context) {
        return WidgetHelper.getButtonView(context, getViewType(mData));
    }

    @Override
    public void onButtonAction() {
        if (mListener != null)
            mListener.onWidgetAction(mData.getId());
    }

    /**
     * Full-screen touch takes precedence: a widget with both touchAllScreen and useImage set gets
     * ALL_SCREEN_VIEW.
     */
    private WidgetHelper.BUTTON_VIEW getViewType(UIWidgetButton base) {
        if (base.getTouchAllScreen())
            return WidgetHelper.BUTTON_VIEW.ALL_SCREEN_VIEW;
        else if (base.getUseImage())
            return WidgetHelper.BUTTON_VIEW.PLAIN_IMAGE_VIEW;
        else
            return WidgetHelper.BUTTON_VIEW.PLAIN_VIEW;
    }


}
