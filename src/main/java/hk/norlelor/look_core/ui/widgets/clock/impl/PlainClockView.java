/*
 * Shows a clock widget as a vertical LinearLayout holding a TextClock for the time and, when the
 * model asks for it, a TextView for the date. updateBounds only stores the rectangle; updateData
 * stores the model and rebuilds, so bounds must be given before data for the sizes to apply.
 * updateDate rebuilds only once a model is set. Each rebuild drops the old children, fits font
 * sizes with calcTextSize, and places the whole view by FrameLayout size, margins and rotation.
 */
package hk.norlelor.look_core.ui.widgets.clock.impl;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import hk.norlelor.look_core.ui.widgets.clock.ClockView;
import hk.norlelor.look_core.utils.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import look.model.ui.UIWidgetClock;
import look.ui.Bounds;

public class PlainClockView extends LinearLayout implements ClockView {

    /**
     * The date text is fixed when the view is built and changes only on the next rebuild, while
     * the TextClock ticks on its own.
     */
    private static final String DATE = "MMM d";
    private static final String TIME_12 = "hh:mm a";
    private static final String TIME_24 = "HH:mm";
    /**
     * Passed with the shorter side of the bounds to WidgetUtils.getPadding.
     */
    private static final int PADDING_PERCENT = 5;
    /**
     * Font size in pixels where the fitting loop starts counting down.
     */
    private static final float MAX_FONT_SIZE = 200;
    private UIWidgetClock mData;
    private Bounds mBounds = new Bounds();
    /**
     * Set by calcTextSize when no size down to 1 fits; then no text views are added, and only
     * background and placement are applied.
     */
    private boolean mIsTooSmall;

    public PlainClockView(Context context) {
        super(context);
    }

    public PlainClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlainClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateBounds(Bounds bounds) {
        mBounds = bounds;
    }

    @Override
    public void updateData(UIWidgetClock data) {
        mData = data;

        update();
    }

    @Override
    public void updateDate() {
        if (mData != null) {
            update();
        }
    }


    private void update() {
        // Each rebuild starts from an empty layout, so repeated date updates never stack views.
        removeAllViews();

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.VERTICAL);

        // Sizing uses the 12-hour text, which carries the AM/PM marker, while the TextClock shows
        // the widget's hour format.
        String time = getDateTimeString(TIME_12);
        String dt = getDateTimeString(DATE);

        int padding = WidgetUtils.getPadding(mBounds.minSide(), PADDING_PERCENT);
        // Width loses the padding three times and height twice; e.g. a 200x100 bound with padding
        // 5 gives w = 185 and h = 90.
        int w = mBounds.getSize().getWidth() - (padding * 2) - padding;
        int h = mBounds.getSize().getHeight() - (padding * 2);
        setPadding(padding, padding, padding, padding);

        TextSize timeTextSize = new TextSize();
        TextSize dtTextSize = new TextSize();
        // Integer split of the inner height, 60% for time and 40% for date; h = 90 gives 54 and
        // 36.
        int timeHeight = h * 6 / 10;
        int dateHeight = h * 4 / 10;

        // Cleared before fitting so a result from an earlier rebuild does not hide the text now.
        mIsTooSmall = false;
        if (mData.getShowDate()) {
            calcTextSize(timeTextSize, timeHeight, w, time);
            calcTextSize(dtTextSize, dateHeight, w, dt);
        } else {
            // Without the date, the time row takes the whole inner height.
            timeHeight = h;
            calcTextSize(timeTextSize, h, w, time);
        }

        if (!mIsTooSmall) {
            // Time Text view
            LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, timeHeight);
            TextClock timeText = new TextClock(getContext());
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            timeText.setTextColor(Color.parseColor(mData.getTextColor()));
            ColorStateList timeTextColors = timeText.getTextColors();
            // Parsing sets an opaque color, then the color list is applied again with the model's
            // transparency as alpha.
            timeText.setTextColor(timeTextColors.withAlpha(mData.getTextTransparency()));
            timeText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize.mTextSize);
            // Both formats get the same pattern, so the hour style follows the model and not the
            // device's 24-hour setting.
            String timeFormat = mData.getHourFormat() == 24 ? TIME_24 : TIME_12;
            timeText.setFormat12Hour(timeFormat);
            timeText.setFormat24Hour(timeFormat);
            timeText.setLayoutParams(dateParams);
            addView(timeText);

            if (mData.getShowDate()) {
                // Date Text view
                LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dateHeight);
                TextView dateText = new TextView(getContext());
                dateText.setTextColor(Color.parseColor(mData.getTextColor()));
                ColorStateList textColors = dateText.getTextColors();
                dateText.setTextColor(textColors.withAlpha(mData.getTextTransparency()));
                dateText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                dateText.setText(dt);
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dtTextSize.mTextSize);
                dateText.setLayoutParams(timeParams);
                addView(dateText);
            }
        }
        // Background and placement apply even when the text did not fit, so the widget area still
        // shows.
        setBackgroundColor(Color.parseColor(mData.getBgColor()));
        getBackground().setAlpha(mData.getBgTransparency());

        // Needs a FrameLayout parent; the bound's start and top become the left and top margins.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBounds.getSize().getWidth(), mBounds.getSize().getHeight());
        lp.setMargins(mBounds.getSize().getStart(), mBounds.getSize().getTop(), 0, 0);
        setLayoutParams(lp);
        setRotation(mData.getRotationAngle());
    }

    /**
     * Walks the size down one pixel at a time from MAX_FONT_SIZE until both the measured width and
     * the font height fit, then stores one below that size as a margin, e.g. a fit at 48 stores
     * 47. If the loop reaches 0, the flag is set and out keeps its default of 0.
     */
    private void calcTextSize(TextSize out, float height, float width, String time) {
        TextPaint textPaint = new TextPaint();
        float size = MAX_FONT_SIZE;
        textPaint.setTextSize(size);
        float textWidth = textPaint.measureText(time, 0, time.length());
        // Height runs from the font metrics' top to bottom, so it is the same for any text at a
        // given size.
        int textHeight = Math.round(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
        while (size > 0 && (textWidth > width || textHeight > height)) {
            size--;
            textPaint.setTextSize(size);
            textWidth = textPaint.measureText(time, 0, time.length());
            textHeight = Math.round(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
        }
        if (size == 0) {
            mIsTooSmall = true;
            return;
        }
        // A fit at size 1 stores 0.
        out.mTextSize = size - 1;
    }


    private String getDateTimeString(String pattern) {
        // English keeps month names and the AM/PM marker the same whatever the device locale.
        Locale locale = Locale.ENGLISH;
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        Date currentDate = new Date();
        return dateFormat.format(currentDate);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Mutable holder so calcTextSize can return a size through its argument.
     */
    private static class TextSize {
        float mTextSize;
    }

}
