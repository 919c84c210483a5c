/*
 * Single-button information popup with an icon, title and description, sized from layout bounds
 * and usable from a D-pad. `show` attaches the button callback, makes the view visible and
 * focusable, and focuses the button once the change is processed. While visible, the D-pad center
 * key clicks the button directly. `hide` clears the callback and hides the view. `onUpdateBounds`
 * and `update` recompute margins, sizes, fonts and the button background.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class PermissionInfoView extends FrameLayout implements GlobalLayoutManager.Listener {

	/**
	 * Starts unset, so `update` waits for a differing value from `onUpdateBounds`.
	 */
	private Bounds mBounds = new Bounds();

	private ViewGroup mRootView;
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mDescription;
	private TextView mBtn;

	public PermissionInfoView(Context context) {
		super(context);
		init(context);
	}

	public PermissionInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PermissionInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = Objects.requireNonNull(layoutInflater).inflate(R.layout.layout_permission_info_view, this);

		mRootView = rootView.findViewById(R.id.id_popup_root);

		mIcon = rootView.findViewById(R.id.id_popup_icon);

		mTitle = rootView.findViewById(R.id.id_popup_title);
		mDescription = rootView.findViewById(R.id.id_popup_body);

		mBtn = rootView.findViewById(R.id.id_popup_btn);
	}

	public void show(OnClickListener clickListener) {

		mBtn.setOnClickListener(clickListener);

		this.setVisibility(VISIBLE);

		// Posted so the focus request runs after the visibility change has been handled.
		post(() -> {
			mBtn.requestFocus();
		});
	}

	public void hide() {
		// Clearing the callback means a later click on the hidden button runs nothing.
		mBtn.setOnClickListener(null);
		this.setVisibility(GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getVisibility() == View.VISIBLE) {
			// The button is clicked whether or not it has focus, since it is the only action;
			// other keys, or any key while hidden, fall through to the default handling.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				mBtn.callOnClick();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setVisibility(int visibility) {
		// Focusable only while visible, so a hidden popup cannot take key focus.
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

		int maxRootSide = mBounds.maxRootSide();

		IntPadding padding = AlertsSizeUtil.INSTANCE.padding(maxRootSide);

		ViewGroup.LayoutParams rootLayoutParams = mRootView.getLayoutParams();
		// The root's params must be `FrameLayout.LayoutParams`; all four margins come from the
		// same padding.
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

		FloatFontSize titleFontSize = AlertsSizeUtil.INSTANCE.titleFontSize(maxRootSide);
		Utils.updateText(mTitle, titleFontSize, null, 0, bigMargin,0 ,0);

		FloatFontSize messageFontSize = AlertsSizeUtil.INSTANCE.descriptionFontSize(maxRootSide);
		Utils.updateText(mDescription, messageFontSize, null, 0, smallMargin,0,0);

		FloatFontSize btnFontSize = AlertsSizeUtil.INSTANCE.btnFontSize(maxRootSide);
		IntPadding btnPadding = AlertsSizeUtil.INSTANCE.btnPadding(maxRootSide);

		// The button gets the same large top margin as the title, separating it from the
		// description.
		Utils.updateText(mBtn, btnFontSize, btnPadding, 0,bigMargin,0,0);

		int radius = AlertsSizeUtil.INSTANCE.radiusBig(maxRootSide);

		int defClr = getResources().getColor(R.color.colorAccent);
		// A filled accent background with no border and, unlike the error alert, a single drawable
		// rather than a pressed/normal pair.
		mBtn.setBackground(UIUtils.getBkgNoBorder(defClr, radius));
	}
}
