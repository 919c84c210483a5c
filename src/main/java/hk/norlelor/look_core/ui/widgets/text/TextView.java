/*
 * Text widget view that can be given text to display and reports back through a TextListener once
 * the text has been shown.
 */
package hk.norlelor.look_core.ui.widgets.text;

import hk.norlelor.look_core.ui.widgets.common.TextListener;
import hk.norlelor.look_core.ui.widgets.common.WidgetView;

import look.model.ui.UIWidgetText;

public interface TextView extends WidgetView<UIWidgetText> {

    void updateText(String text);
    void setListener(TextListener listener);
}
