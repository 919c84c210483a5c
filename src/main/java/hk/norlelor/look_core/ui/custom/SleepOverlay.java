/*
 * Plain black cover view: `sleep(true)` shows it over whatever lies beneath, and `sleep(false)`
 * sets it to `GONE` so it takes no space in the layout.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SleepOverlay extends FrameLayout {

	public SleepOverlay(Context context) {
		super(context);
		init();
	}

	public SleepOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SleepOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		this.setBackgroundResource(android.R.color.black);
	}

	public void sleep(boolean enable) {
		this.setVisibility(enable ? VISIBLE : GONE);
	}
}
