/*
 * Adapter for logo widgets that leaves bounds and data handling to the base class and supplies
 * only the plain logo view.
 */
package hk.norlelor.look_core.ui.widgets.logo;

import android.content.Context;

import hk.norlelor.look_core.ui.widgets.WidgetHelper;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetAdapter;

import look.model.ui.UIWidgetLogo;

public class LogoAdapter extends BaseWidgetAdapter<UIWidgetLogo, LogoView> {

    public LogoAdapter(UIWidgetLogo data) {
        super(data);
    }

    @Override
    protected LogoView createView(Context context) {
        return WidgetHelper.getLogoView(context, WidgetHelper.LOGO_VIEW.PLAIN_VIEW);
    }
}
