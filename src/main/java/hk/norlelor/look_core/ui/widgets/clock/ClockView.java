/*
 * Widget view contract for clocks, adding a hook to refresh the shown date.
 */
package hk.norlelor.look_core.ui.widgets.clock;

import hk.norlelor.look_core.ui.widgets.common.WidgetView;

import look.model.ui.UIWidgetClock;

public interface ClockView extends WidgetView<UIWidgetClock> {

    void updateDate();

}
