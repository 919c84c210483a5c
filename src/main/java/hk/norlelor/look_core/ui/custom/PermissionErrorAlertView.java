/*
 * Error popup with an icon, title, description and Retry and Exit buttons, sized from layout
 * bounds and usable from a D-pad. `show` attaches both callbacks, makes each button click on
 * finger release, makes the view visible and focusable, then moves focus to Retry. While visible,
 * `onKeyDown` turns the D-pad center key into a click on whatever view has focus. `hide` drops the
 * click callbacks and hides the view. `onUpdateBounds` and `update` recompute margins, sizes,
 * fonts and the two-state button backgrounds.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.GlobalLayoutManager;
import hk.norlelor.look_core.ui.UIUtils;
import hk.norlelor.look_core.utils.Utils;

import java.util.Objects;

import look.ui.Bounds;
import look.ui.FloatFontSize;
import look.ui.IntPadding;
import look.ui.IntViewSize;
import look.ui.utils.AlertsSizeUtil;

public class PermissionErrorAlertView extends FrameLayout implements GlobalLayoutManager.Listener {

	/**
	 * Starts unset; `update` returns early until a differing value arrives through
	 * `onUpdateBounds`.
	 */
	private Bounds mBounds = new Bounds();

	private ViewGroup mRootView;
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mDescription;
	private ViewGroup mBtnGroup;
	private TextView mBtnRetry;
	private TextView mBtnExit;

	public PermissionErrorAlertView(Context context) {
		super(context);
		init(context);
	}

	public PermissionErrorAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PermissionErrorAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = Objects.requireNonNull(layoutInflater).inflate(R.layout.layout_permission_error_alert_view, this);

		mRootView = rootView.findViewById(R.id.id_popup_root);

		mIcon = rootView.findViewById(R.id.id_popup_icon);

		mTitle = rootView.findViewById(R.id.id_popup_title);
		mDescription = rootView.findViewById(R.id.id_popup_body);

		mBtnGroup = rootView.findViewById(R.id.id_btn_group);

		mBtnRetry = rootView.findViewById(R.id.id_retry_btn);
		mBtnExit = rootView.findViewById(R.id.id_exit_btn);
	}

	public void show(OnClickListener retry, OnClickListener exit) {

		mBtnRetry.setOnClickListener(retry);
		// Consuming `ACTION_DOWN` keeps the rest of the gesture coming to this listener, and
		// `ACTION_UP` then runs the click listener set above through `performClick`; other actions
		// such as move or cancel return false.
		mBtnRetry.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					return true;
				case MotionEvent.ACTION_UP:
					v.performClick();
					return true;
				default: return false;
			}
		});
		mBtnExit.setOnClickListener(exit);
		mBtnExit.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					return true;
				case MotionEvent.ACTION_UP:
					v.performClick();
					return true;
				default: return false;
			}
		});

		// The overridden `setVisibility` also makes the view focusable here.
		this.setVisibility(VISIBLE);

		// Posted so focus is requested after the visibility change is processed; Exit is focused
		// first and Retry last, so Retry ends up holding focus.
		post(() -> {
			mBtnExit.requestFocus();
			mBtnRetry.requestFocus();
		});
	}

	public void hide() {
		// The touch listeners stay attached, but with the click listeners cleared their
		// `performClick` has no callback to run.
		mBtnRetry.setOnClickListener(null);
		mBtnExit.setOnClickListener(null);
		this.setVisibility(GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys reach the default handling whenever the popup is not visible.
		if (getVisibility() == View.VISIBLE) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// The click goes to whichever view holds focus, Retry or Exit; the key is consumed
				// even when nothing is focused.
				View v = this.findFocus();
				if (v != null) {
					v.callOnClick();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setVisibility(int visibility) {
		// Focusability follows visibility, so the popup can hold key focus only while it is shown.
		setFocusable(visibility == VISIBLE);
		super.setVisibility(visibility);
	}

	@Override
	public void onUpdateBounds(Bounds bounds) {
		// Equal bounds skip the resize.
		if (!mBounds.equals(bounds)) {
			mBounds = bounds;
			update();
		}
	}

	@Override
	public void onKeyboardChanged(boolean isOpen, int height) {

	}

	private void update() {

		if (!mBounds.isSet()) {
			return;
		}

		// All sizes below come from this single value.
		int maxRootSide = mBounds.maxRootSide();

		IntPadding padding = AlertsSizeUtil.INSTANCE.padding(maxRootSide);

		ViewGroup.LayoutParams rootLayoutParams = mRootView.getLayoutParams();
		// Unlike the dashboard, the popup root gets margins on all four sides.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayoutParams;
		layoutParams.leftMargin = padding.getStart();
		layoutParams.topMargin = padding.getTop();
		layoutParams.rightMargin = padding.getEnd();
		layoutParams.bottomMargin = padding.getBottom();

		mRootView.setLayoutParams(layoutParams);

		IntViewSize iconSize = AlertsSizeUtil.INSTANCE.iconSize(maxRootSide);
		ViewGroup.LayoutParams iconLayoutParams = mIcon.getLayoutParams();
		iconLayoutParams.width = iconSize.getWidth();
		iconLayoutParams.height = iconSize.getHeight();

		mIcon.setLayoutParams(iconLayoutParams);

		int bigMargin = AlertsSizeUtil.INSTANCE.elementVertMarginBig(maxRootSide);
		int smallMargin = AlertsSizeUtil.INSTANCE.elementVertMarginSmall(maxRootSide);
		int horizontalMargin = AlertsSizeUtil.INSTANCE.elementHorMargin(maxRootSide);

		FloatFontSize titleFontSize = AlertsSizeUtil.INSTANCE.titleFontSize(maxRootSide);
		Utils.updateText(mTitle, titleFontSize, null, 0, bigMargin,0 ,0);

		FloatFontSize messageFontSize = AlertsSizeUtil.INSTANCE.descriptionFontSize(maxRootSide);
		Utils.updateText(mDescription, messageFontSize, null, 0, smallMargin,0,0);

		// The cast requires the button group's parent to be a `LinearLayout`.
		LinearLayout.LayoutParams btnGroup = (LinearLayout.LayoutParams) mBtnGroup.getLayoutParams();
		btnGroup.topMargin = bigMargin;
		mBtnGroup.setLayoutParams(btnGroup);

		FloatFontSize btnFontSize = AlertsSizeUtil.INSTANCE.btnFontSize(maxRootSide);
		IntPadding btnPadd = AlertsSizeUtil.INSTANCE.btnPadding(maxRootSide);

		// The buttons get `horizontalMargin` in mirrored argument positions: Retry in the third,
		// Exit in the first.
		Utils.updateText(mBtnRetry, btnFontSize, btnPadd, 0, 0, horizontalMargin, 0);
		Utils.updateText(mBtnExit, btnFontSize, btnPadd, horizontalMargin, 0, 0, 0 );


		int radius = AlertsSizeUtil.INSTANCE.radiusBig(maxRootSide);
		int borderSize = AlertsSizeUtil.INSTANCE.btnBorder(maxRootSide);
		int bkgClr = getResources().getColor(android.R.color.white);
		int borderClr = getResources().getColor(R.color.colorAccent);
		int borderClrDown = getResources().getColor(R.color.light_gray_1);

		// The two layers differ only in border color, accent in the first and `light_gray_1` in
		// the second; each button gets a state drawable built from that pair.
		LayerDrawable magicBkg = UIUtils.getBkgWithBorder(bkgClr, borderClr, borderSize, radius);
		LayerDrawable magicBkgDown = UIUtils.getBkgWithBorder(bkgClr, borderClrDown, borderSize, radius);

		mBtnRetry.setBackground(UIUtils.getBkgState(magicBkg, magicBkgDown));
		mBtnExit.setBackground(UIUtils.getBkgState(magicBkg, magicBkgDown));
	}
}
