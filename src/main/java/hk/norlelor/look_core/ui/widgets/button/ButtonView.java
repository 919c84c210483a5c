package hk.norlelor.look_core.ui.widgets.button;

import hk.norlelor.look_core.ui.widgets.common.ButtonListener;
import hk.norlelor.look_core.ui.widgets.common.WidgetView;

import look.model.ui.UIWidgetButton;

public interface ButtonView extends WidgetView<UIWidgetButton> {

    //Hover size as a fraction, used for small buttons
    float HOVER_SIZE_PERCENT = 0.04f;
    //Hover size in pixels
    int HOVER_SIZE_VALUE = 4;

    /**
     * Passing null stops click callbacks; the adapter does this on detach and before replacing a
     * view.
     */
    void setListener(ButtonListener mListener);
}
