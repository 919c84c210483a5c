/*
 * Shows a white alert with an icon, a title, a description and one button, and can be driven by a
 * D-pad as well as by touch. show wires the caller's click listener to the button and focuses it,
 * and hide removes the listener again. The setVisibility override keeps the frame focusable
 * exactly while it is visible, which lets onKeyDown turn the center key into a button click. As a
 * GlobalLayoutManager.Listener it receives bounds and resizes every element from AlertsSizeUtil,
 * using the larger root side.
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

import androidx.core.content.ContextCompat;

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

public class OfflineSettingsAlertView extends FrameLayout implements GlobalLayoutManager.Listener {

    private ViewGroup mRootView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mBtn;

    /**
     * Last bounds applied by onUpdateBounds. They are compared before any restyling, so equal
     * bounds skip all layout changes.
     */
    private Bounds mBounds = new Bounds();

    public OfflineSettingsAlertView(Context context) {
        super(context);
        init(context);
    }

    public OfflineSettingsAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OfflineSettingsAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater li = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = li.inflate(R.layout.layout_offline_settings_alert_view, this);

        mRootView = view.findViewById(R.id.id_popup_root);
        mIcon = view.findViewById(R.id.id_popup_icon);
        mTitle = view.findViewById(R.id.id_popup_title);
        mDescription = view.findViewById(R.id.id_popup_body);
        mBtn = view.findViewById(R.id.id_popup_btn);

        // view is this frame, because inflate attached the layout to it, so the white color
        // becomes the frame's own background.
        view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
    }

    /**
     * Focus goes to the button before it gets the listener and before the frame becomes visible.
     * After that, the center key and a tap reach the same listener.
     */
    public void show(OnClickListener listener) {
        mBtn.requestFocus();
        mBtn.setOnClickListener(listener);
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Clearing the listener drops the caller's reference for as long as the alert is gone.
        mBtn.setOnClickListener(null);
        setVisibility(GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The center key clicks the button only while the alert is visible. Other keys, and any
        // key while hidden, fall through to FrameLayout.
        if (getVisibility() == VISIBLE) {

            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                mBtn.callOnClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setVisibility(int visibility) {
        // Focusability follows visibility, so a hidden alert cannot take focus or key events while
        // a shown one can.
        setFocusable(visibility == VISIBLE);
        super.setVisibility(visibility);
    }

    @Override
    public void onKeyboardChanged(boolean isShow, int keyboardSize) {

    }

    @Override
    public void onUpdateBounds(Bounds bounds) {
        if (!mBounds.equals(bounds)) {
            mBounds = bounds;

            // The larger root side is the single value from which every size below is derived.
            int side = bounds.maxRootSide();

            // root and margins
            IntPadding padding = AlertsSizeUtil.INSTANCE.padding(side);
            FrameLayout.LayoutParams flp = (LayoutParams) mRootView.getLayoutParams();
            flp.leftMargin = padding.getStart();
            flp.topMargin = padding.getTop();
            flp.rightMargin = padding.getEnd();
            flp.bottomMargin = padding.getBottom();
            mRootView.setLayoutParams(flp);

            // icon
            IntViewSize iconSize = AlertsSizeUtil.INSTANCE.iconSize(side);
            ViewGroup.LayoutParams iconFlp = mIcon.getLayoutParams();
            iconFlp.width = iconSize.getWidth();
            iconFlp.height = iconSize.getHeight();
            mIcon.setLayoutParams(iconFlp);

            int bigMarg = AlertsSizeUtil.INSTANCE.elementVertMarginBig(side);
            int sMarg = AlertsSizeUtil.INSTANCE.elementVertMarginSmall(side);

            // title
            FloatFontSize fontSize = AlertsSizeUtil.INSTANCE.titleFontSize(side);
            Utils.updateText(mTitle, fontSize, null, 0, bigMarg, 0, 0);

            // description
            fontSize = AlertsSizeUtil.INSTANCE.descriptionFontSize(side);
            Utils.updateText(mDescription, fontSize, null, 0, sMarg, 0, 0);

            // btn
            fontSize = AlertsSizeUtil.INSTANCE.btnFontSize(side);
            IntPadding btnPadding = AlertsSizeUtil.INSTANCE.btnPadding(side);
            Utils.updateText(mBtn, fontSize, btnPadding, 0, bigMarg, 0, 0);
            // The button background is a borderless accent shape with the big corner radius for
            // this side.
            int radius = AlertsSizeUtil.INSTANCE.radiusBig(side);
            int accColor = getResources().getColor(R.color.colorAccent);
            mBtn.setBackground(UIUtils.getBkgNoBorder(accColor, radius));
        }
    }
}
