/*
 * Full cover view that inflates the progress layout over an opaque white background, which hides
 * whatever lies beneath. `setTransparentBackground` switches between a transparent and a white
 * background so the content below can show through.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;

import java.util.Objects;

public class ProgressView extends FrameLayout {
	public ProgressView(Context context) {
		super(context);
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Objects.requireNonNull(layoutInflater).inflate(R.layout.layout_progress_view, this);
		// White by default, so content below stays hidden until `setTransparentBackground(true)`
		// is called.
		setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
	}

	public void setTransparentBackground(boolean bTrans) {
		// Both branches resolve colors through `CoreApplication.getContext()` rather than the
		// context passed to `init`.
		if (bTrans)
			setBackgroundColor(ContextCompat.getColor(CoreApplication.getContext(), android.R.color.transparent));
		else
			setBackgroundColor(ContextCompat.getColor(CoreApplication.getContext(), android.R.color.white));
	}
}
