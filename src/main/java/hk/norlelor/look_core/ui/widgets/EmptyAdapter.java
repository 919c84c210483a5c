/*
 * Fallback widget adapter that WidgetHelper.getAdapter returns for widget data matching none of
 * its known widget types, always shown as a plain logo view.
 */
package hk.norlelor.look_core.ui.widgets;

import android.content.Context;

import hk.norlelor.look_core.ui.widgets.common.BaseWidgetAdapter;
import hk.norlelor.look_core.ui.widgets.logo.LogoView;

import look.model.ui.UIWidget;

public class EmptyAdapter extends BaseWidgetAdapter<UIWidget, LogoView> {
    public EmptyAdapter(UIWidget widgetData) {
        super(widgetData);
    }

    @Override
    protected LogoView createView(Context context) {
        // force plain logo
        return WidgetHelper.getLogoView(context, WidgetHelper.LOGO_VIEW.PLAIN_VIEW);
    }
}
