/*
 * Widget view type for logo data, adding nothing to WidgetView.
 */
package hk.norlelor.look_core.ui.widgets.logo;

import hk.norlelor.look_core.ui.widgets.common.WidgetView;

import look.model.ui.UIWidgetLogo;

public interface LogoView extends WidgetView<UIWidgetLogo> {

}
