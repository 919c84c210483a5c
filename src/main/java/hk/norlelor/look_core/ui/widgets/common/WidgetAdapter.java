/*
 * Contract for one widget: it takes parent bounds and new model data, hands out the widget's
 * Android view, and is told when that view is attached or detached.
 */
package hk.norlelor.look_core.ui.widgets.common;

import android.content.Context;
import android.view.View;

import look.model.ui.UIWidget;
import look.ui.Bounds;

public interface WidgetAdapter<T extends UIWidget> {

    void attachView();
    void detachView();
    void updateBounds(Bounds parentBounds);
    void updateData(T data, Context context);
    UIWidget getWidgetData();
    View getView(Context context);
    void setListener(WidgetListener listener);
}
