/*
 * Overlay holding a watermark widget and a passcode entry view that opens the settings callback
 * when the correct four-character PIN is typed in time. `init` inflates the layout, starts with
 * the watermark not shown, and records the overlay's size once after its first layout.
 * `showPinDialog` shows the passcode view and restarts a six-second timer that clears and hides
 * it. It also installs a listener that, at four characters, either calls
 * `Listener.onShouldShowSettings` on a match or clears and hides the view.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import hk.norlelor.look_core.R;

import in.arjsna.passcodeview.PassCodeView;

import java.util.Objects;

import look.ui.Bounds;

public class UtilOverlay extends FrameLayout {

	/**
	 * 6000 ms, used both as the countdown length and as its tick interval.
	 */
	private static final long PASS_CODE_TIMEOUT = 6000L;

	public interface Listener {
		void onShouldShowSettings();
	}

	private PassCodeView mPassCodeView;
	private WidgetWatermark mWidgetWatermark;

	private Listener mListener;

	private CountDownTimer mPassCodeTimer;

	/**
	 * Written only once, from the first global layout with a nonzero size; nothing else in this
	 * class reads or writes it.
	 */
	private Bounds mBounds = new Bounds();

	public UtilOverlay(Context context) {
		super(context);
		init(context);
	}

	public UtilOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UtilOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = Objects.requireNonNull(layoutInflater).inflate(R.layout.util_overlay, this);


		mWidgetWatermark = rootView.findViewById(R.id.id_watermark);
		mWidgetWatermark.show(false);
		mPassCodeView = rootView.findViewById(R.id.id_pass_code_view);

		final ViewTreeObserver viewTreeObserver = UtilOverlay.this.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself on its first call, so later size changes never
					// reach `mBounds`, and a first layout of zero width or height records nothing.
					UtilOverlay.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int width = UtilOverlay.this.getWidth();
					int height = UtilOverlay.this.getHeight();

					if (width != 0 && height != 0) {
						final Bounds newBounds = new Bounds(width, height);
						if (!mBounds.equals(newBounds)) {
							mBounds = newBounds;
						}
					}
				}
			});
		}
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Visibility and the widget's enabled state both follow the same flag.
	 */
	public void setWatermarkEnabled(boolean enabled) {
		mWidgetWatermark.setVisibility(enabled ? VISIBLE : GONE);
		mWidgetWatermark.enable(enabled);
	}

	public void showWatermark(boolean shouldShow) {
		mWidgetWatermark.show(shouldShow);
	}

	public void onResume() {
	}

	public void showPinDialog(String pinCode) {
		mPassCodeView.setVisibility(VISIBLE);
		// The tick interval equals the timeout, so only onFinish matters. Each call starts a new
		// timer and cancels the timer from an earlier call.
		if (mPassCodeTimer != null) {
			mPassCodeTimer.cancel();
		}
		mPassCodeTimer = new CountDownTimer(PASS_CODE_TIMEOUT, PASS_CODE_TIMEOUT) {
			@Override
			public void onTick(long l) { }

			@Override
			public void onFinish() {
				// Runs six seconds after the call unless a later call cancels the timer; a correct
				// PIN does not cancel it, so this reset and hide still happen afterwards.
				mPassCodeView.reset();
				mPassCodeView.setVisibility(GONE);
			}
		}.start();

		// Replaces any listener from an earlier call and captures this call's `pinCode`; only text
		// of exactly four characters is checked, so a PIN of any other length never matches. For
		// example, with `pinCode` "1234", typing "1235" clears and hides the view on the fourth
		// character.
		mPassCodeView.setOnTextChangeListener(text -> {
			if (text.length() == 4) {
				if (text.equals(pinCode)) {
					// The view is hidden and cleared before the callback, so settings open with
					// the entry gone.
					mPassCodeView.setVisibility(GONE);
					mPassCodeView.reset();
					if (mListener != null) {
						mListener.onShouldShowSettings();
					}
				} else {
					mPassCodeView.reset();
					mPassCodeView.setVisibility(GONE);
				}
			}
		});
	}
}
