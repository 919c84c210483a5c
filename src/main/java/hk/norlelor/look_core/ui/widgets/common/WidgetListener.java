/*
 * Callback carrying an action string raised by a widget.
 */
package hk.norlelor.look_core.ui.widgets.common;

public interface WidgetListener {
    void onWidgetAction(String action);
}
