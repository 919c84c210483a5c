/*
 * Shows a static text widget as an AppCompatTextView placed at an absolute position inside a
 * FrameLayout parent. updateBounds must come before updateData, because updateData scales the font
 * size and builds layout params from the stored bounds. updateData must in turn run before
 * updateText, which parses the stored color and reads the stored alignments. When the model asks
 * for RSS, each updateText restarts a 20-second timer that calls the listener's onTextShown, so
 * the owner can show the next item.
 */
package hk.norlelor.look_core.ui.widgets.text.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import hk.norlelor.look_core.ui.widgets.common.TEXT_HOR_ALIGN;
import hk.norlelor.look_core.ui.widgets.common.TEXT_VER_ALIGN;
import hk.norlelor.look_core.ui.widgets.common.TextListener;
import hk.norlelor.look_core.ui.widgets.text.TextView;
import hk.norlelor.look_core.utils.Utils;
import hk.norlelor.look_core.utils.WidgetUtils;

import look.model.ui.UIFont;
import look.model.ui.UIFontSize;
import look.model.ui.UIWidgetText;
import look.ui.Bounds;

public class PlainTextView extends AppCompatTextView implements TextView {
    private static final int PADDING_PERCENT = 5;
    /**
     * Delay in milliseconds between showing an RSS item and reporting it as shown to the listener.
     */
    private static final int RSS_INTERVAL = 20_000;
    /**
     * Auto-size range and step, in sp, used only when fit-to-size is on.
     */
    private static final int MIN_FONT_SIZE = 2;
    private static final int MAX_FONT_SIZE = 200;
    private static final int FONT_SIZE_STEP = 2;
    private boolean mFitToSize;
    private int mTextSize;
    private TEXT_HOR_ALIGN mTextHorAlign;
    private TEXT_VER_ALIGN mTextVerticalAlign;
    private int mTextTransparency;
    private String mTextColor;
    private Bounds mBounds = new Bounds();
    private TextListener mListener;
    private float mLineSpacing = 1.0f;
    private boolean mUseRss;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view, so the
     * timer callback runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Runs after RSS_INTERVAL so the listener can swap in the next RSS item; it does nothing if no
     * listener is set.
     */
    private final Runnable mRSSTimeOut = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onTextShown();
            }
        }
    };

    public PlainTextView(Context context) {
        super(context);
    }

    public PlainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlainTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateBounds(Bounds bounds) {
        this.mBounds = bounds;
    }

    @Override
    public void updateData(UIWidgetText data) {
        UIFontSize fontSize = data.getFontSize();
        mFitToSize = fontSize.getFitToSize();
        // Font size is a percentage of the shorter root side: size 10 on a 1080 px side gives 108
        // px, truncated to an int.
        mTextSize = (int) ((float) fontSize.getSize() * mBounds.minRootSide() / 100.0f);
        mTextColor = data.getColor();

        mTextTransparency = data.getTransparency();

        mTextHorAlign = TEXT_HOR_ALIGN.get(data.getHorizontalAlign());
        mTextVerticalAlign = TEXT_VER_ALIGN.get(data.getVerticalAlign());
        mLineSpacing = data.getLineHeight();
        mUseRss = data.getUseRss();

        UIFont font = data.getFont();
        if (font != null) {
            setTypeface(Utils.getCustomTypeFace(getContext(), font.getFilePath()));
        }

        // Applies either auto-sizing or the fixed pixel size computed above; the line-height math
        // below reads the resulting text size.
        setTextSize();

        int ascent = (int) getPaint().getFontSpacing();
        // Line height is the text size times the model multiplier: 40 px text with a multiplier of
        // 1.5 gives 60 px.
        int lineHeightPx = (int) (getTextSize() * mLineSpacing);
        setLineHeight(lineHeightPx);
        setIncludeFontPadding(false);

        // Size and top-left margins come from the stored bounds, so the parent must be a
        // FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                mBounds.getSize().getWidth(),
                mBounds.getSize().getHeight());
        layoutParams.setMargins(mBounds.getSize().getStart(), mBounds.getSize().getTop(), 0, 0);
        setLayoutParams(layoutParams);
        setRotation(data.getRotationAngle());
        // getBackground() is only non-null after a background color is set; transparency is an
        // alpha value from 0 to 255.
        setBackgroundColor(Color.parseColor(data.getBgColor()));
        getBackground().setAlpha(data.getBgTransparency());

        // Half the gap between line height and font spacing becomes top padding: a 60 px line
        // height with 46 px spacing gives 7 px.
        int paddingTop = (int) ((lineHeightPx - ascent) / 2f);
        setPadding(0, paddingTop, 0, 0);
    }

    @Override
    public void updateText(String text) {
        text = WidgetUtils.prepareRssText(text);
        setText(text);
        // The first call sets the opaque parsed color; the second keeps that color and replaces
        // its alpha with the model transparency.
        setTextColor(Color.parseColor(mTextColor));
        setTextColor(getTextColors().withAlpha(mTextTransparency));
        // The horizontal and vertical flags are ORed into one gravity, and an unmatched value
        // leaves that axis unset. For example, LEFT with CENTER gives START | CENTER_VERTICAL.
        int textAlignment = Gravity.NO_GRAVITY;
        switch (mTextHorAlign) {
            case LEFT:
                textAlignment |= Gravity.START;
                break;
            case CENTER:
                textAlignment |= Gravity.CENTER_HORIZONTAL;
                break;
            case RIGHT:
                textAlignment |= Gravity.END;
                break;
            default:
                break;
        }
        switch (mTextVerticalAlign) {
            case TOP:
                textAlignment |= Gravity.TOP;
                break;
            case CENTER:
                textAlignment |= Gravity.CENTER_VERTICAL;
                break;
            case BOTTOM:
                textAlignment |= Gravity.BOTTOM;
                break;
            default:
                break;
        }
        setGravity(textAlignment);

        if (mUseRss) {
            // Removing the pending callback first keeps a single timer, so rapid updates postpone
            // the notification instead of stacking several.
            handler.removeCallbacks(mRSSTimeOut);
            handler.postDelayed(mRSSTimeOut, RSS_INTERVAL);
        }
    }

    @Override
    public void setListener(TextListener listener) {
        mListener = listener;
    }

    /**
     * With fit-to-size, uniform auto-size ignores mTextSize. Otherwise auto-size is turned off
     * before the fixed pixel size is set, because auto-size would override it.
     */
    private void setTextSize() {
        if (mFitToSize) {
            setAutoSizeTextTypeUniformWithConfiguration(
                    MIN_FONT_SIZE,
                    MAX_FONT_SIZE,
                    FONT_SIZE_STEP,
                    TypedValue.COMPLEX_UNIT_SP
            );
        } else {
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
