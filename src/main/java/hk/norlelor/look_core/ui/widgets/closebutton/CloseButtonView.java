/*
 * View contract for close buttons: a widget view that reports presses to a ButtonListener, which
 * the adapter sets or clears.
 */
package hk.norlelor.look_core.ui.widgets.closebutton;

import hk.norlelor.look_core.ui.widgets.common.ButtonListener;
import hk.norlelor.look_core.ui.widgets.common.WidgetView;

import look.model.ui.UIWidgetCloseButton;

public interface CloseButtonView extends WidgetView<UIWidgetCloseButton> {

    void setListener(ButtonListener listener);

}
