/*
 * Contract the ticker adapter drives: set the text, then start, pause or stop a scroll pass;
 * hasAnimation reports whether a pass exists.
 */
package hk.norlelor.look_core.ui.widgets.ticker;

import hk.norlelor.look_core.ui.widgets.common.TextListener;
import hk.norlelor.look_core.ui.widgets.common.WidgetView;

import look.model.ui.UIWidgetTicker;

public interface TickerView extends WidgetView<UIWidgetTicker> {
	void updateText(String text);

	void setListener(TextListener listener);

	void startAnimation();

	void pauseAnimation();

	void stopAnimation();

	boolean hasAnimation();
}
