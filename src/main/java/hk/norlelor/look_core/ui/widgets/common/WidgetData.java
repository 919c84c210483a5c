/*
 * Exposes an id and a widget type, plus one shared id constant.
 */
package hk.norlelor.look_core.ui.widgets.common;

public interface WidgetData {

    String WIDGET_CB_ID = "widget_close_button";

    String getId();

    WIDGET_TYPE getType();
}
