/*
 * Callback for a button widget's action, with no arguments.
 */
package hk.norlelor.look_core.ui.widgets.common;

public interface ButtonListener {
    void onButtonAction();
}
