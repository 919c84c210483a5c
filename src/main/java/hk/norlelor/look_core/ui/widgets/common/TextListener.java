/*
 * Callback from a text view; TextAdapter answers it by supplying the next text.
 */
package hk.norlelor.look_core.ui.widgets.common;

public interface TextListener {
    void onTextShown();
}
