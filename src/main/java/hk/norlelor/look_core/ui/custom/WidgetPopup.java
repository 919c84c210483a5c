/*
 * Shows a popup with a title, body, icon and one button, hidden and shown in place. show fills the
 * views and stores a listener, and hide drops the listener and sets the view gone. A button click
 * and, while the popup is visible, the center D-pad key both call that listener, so touch and
 * remote input act alike.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hk.norlelor.look_core.R;

import java.util.Objects;

public class WidgetPopup extends FrameLayout {

    private TextView    mTitle;
    private TextView    mBody;
    private TextView    mBtn;
    private ImageView   mIcon;

    private Listener    mListener;

    public WidgetPopup(Context context) {
        super(context);
        init(context);
    }

    public WidgetPopup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WidgetPopup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the root, inflate returns the popup itself, so the white background
        // and the lookups below apply to it. A missing inflater service throws
        // NullPointerException here.
        View view = Objects.requireNonNull(inflater).inflate(R.layout.widget_popup, this);
        view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        mTitle = (TextView) view.findViewById(R.id.id_popup_title);
        mBody = (TextView) view.findViewById(R.id.id_popup_body);
        mBtn = (TextView) view.findViewById(R.id.id_popup_btn);
        mIcon = (ImageView) view.findViewById(R.id.id_popup_icon);
    }

    public void show(String title, String body, String btnTitle, int iconResID, final Listener listener) {
        mTitle.setText(title);
        mBody.setText(body);
        mBtn.setText(btnTitle);
        mIcon.setImageResource(iconResID);
        this.mListener = listener;
        // The click handler reads mListener at click time rather than capturing the argument, so
        // after hide() a click does nothing.
        mBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onBtn();
            }
        });
        setVisibility(VISIBLE);
    }

    public void hide() {
        this.mListener = null;
        setVisibility(GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The center key is consumed while the popup is visible, even when no listener is set, so
        // it does not reach the parent handler then.
        if ((getVisibility() == View.VISIBLE) && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (mListener != null) mListener.onBtn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setVisibility(int visibility) {
        this.setFocusable(visibility == VISIBLE);
        super.setVisibility(visibility);
    }

    public interface Listener {
        void onBtn();
    }
}
