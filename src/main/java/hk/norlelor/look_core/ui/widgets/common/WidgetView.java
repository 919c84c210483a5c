/*
 * A widget's Android view, fed placement bounds and typed model data.
 */
package hk.norlelor.look_core.ui.widgets.common;

import android.view.View;

import look.ui.Bounds;

public interface WidgetView<D> {
    void updateBounds(Bounds bounds);

    void updateData(D data);

    View getView();
}
