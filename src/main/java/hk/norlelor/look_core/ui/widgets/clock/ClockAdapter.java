/*
 * Adapts a clock widget model to a ClockView. createView asks WidgetHelper for the plain clock
 * view. attachView registers this adapter with the application's time manager and detachView
 * removes it, so date changes reach the view through onDateUpdated only between those two calls.
 */
package hk.norlelor.look_core.ui.widgets.clock;

import android.content.Context;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.managers.time.TimeListener;
import hk.norlelor.look_core.ui.widgets.WidgetHelper;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetAdapter;

import look.model.ui.UIWidgetClock;

public class ClockAdapter extends BaseWidgetAdapter<UIWidgetClock, ClockView> implements TimeListener {

    public ClockAdapter(UIWidgetClock data) {
        super(data);
    }

    @Override
    protected ClockView createView(Context context) {
        return WidgetHelper.getClockView(context, WidgetHelper.CLOCK_VIEW.PLAIN_VIEW);
    }

    @Override
    public void onDateUpdated() {
        // Skips the refresh while no view is held.
        if (mView != null) {
            mView.updateDate();
        }
    }

    @Override
    public void attachView() {
        CoreApplication.getController().getTimeManager().addListener(this);
    }

    @Override
    public void detachView() {
        CoreApplication.getController().getTimeManager().removeListener(this);
    }

}
