/*
 * Draws a weather icon, a temperature and a location name inside the widget bounds over a
 * background colour. updateData builds the paints and picks the layout: horizontal when the bounds
 * are wider than tall (icon on the left, temperature above location to its right), vertical
 * otherwise (icon, temperature and location stacked). updateForecastData then computes the icon
 * rect, the temperature rect, the location rect and the final alignment, in that order, because
 * each step reads the rects set before it. onDraw only paints with the rects and paints prepared
 * there.
 */
package hk.norlelor.look_core.ui.widgets.weather.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import hk.norlelor.look_core.ui.widgets.weather.ForecastData;
import hk.norlelor.look_core.ui.widgets.weather.WEATHER_UNITS;
import hk.norlelor.look_core.ui.widgets.weather.WeatherView;
import hk.norlelor.look_core.utils.WidgetUtils;

import look.model.ui.UIWidgetWeather;
import look.ui.Bounds;

public class CustomWeatherView extends View implements WeatherView {

    /**
     * Padding as a fraction of the height in horizontal layout or of the width in vertical layout;
     * for example, a 400x100 horizontal view gets 5 px on each side.
     */
    private static final float PADDING = 0.05f;
    /**
     * In horizontal layout the temperature gets the top 60% of the icon's height and the location
     * gets the rest.
     */
    private static final float TEMPERATURE_H_PERCENT = 0.6f;
    /**
     * In vertical layout the temperature band starts at 40% of the inner height, after the icon's
     * share.
     */
    private static final float TEMPERATURE_V_PERCENT = 0.4f;
    /**
     * Cap on the icon's width as a share of the inner width in horizontal layout.
     */
    private static final float ICON_H_PERCENT = 0.6f;
    /**
     * Cap on the icon's height as a share of the inner height in vertical layout.
     */
    private static final float ICON_V_PERCENT = 0.4f;
    /**
     * Font size where each text fit starts, stepping down by one.
     */
    private static final float MAX_FONT_SIZE = 200;

    private enum TYPE {
        HOR_VIEW,
        VERT_VIEW
    }

    private Bounds mBounds = new Bounds();
    private final Rect mIconRect = new Rect();
    private final Rect mLocationRect = new Rect();
    private final Rect mTemperatureRect = new Rect();

    private Paint mTemperaturePaint;
    private Paint mLocationPaint;
    private Paint mBgPaint;

    private ForecastData mData;
    private Drawable mIconDrawable;
    /**
     * Set when a text fit reaches size 0, after which onDraw draws only the background. It is
     * reset on each forecast update.
     */
    private boolean mIsTooSmall;
    private WEATHER_UNITS mUnits = WEATHER_UNITS.UNIT_CEL;
    private TYPE mViewType = TYPE.HOR_VIEW;

    public CustomWeatherView(Context context) {
        super(context);
    }

    public CustomWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateBounds(Bounds bounds) {
        mBounds = bounds;
    }

    @Override
    public void updateData(UIWidgetWeather weather) {
        // Square bounds get the vertical layout.
        mViewType = (mBounds.getSize().getWidth() > mBounds.getSize().getHeight()) ? TYPE.HOR_VIEW : TYPE.VERT_VIEW;
        mUnits = WEATHER_UNITS.get(weather.getUnits());

        mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.parseColor(weather.getBgColor()));
        mBgPaint.setAlpha(weather.getBgTransparency());

        mLocationPaint = new TextPaint();
        mLocationPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mLocationPaint.setColor(Color.parseColor(weather.getTextColor()));
        mLocationPaint.setAlpha(weather.getTextTransparency());
        mLocationPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mTemperaturePaint = new TextPaint();
        mTemperaturePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTemperaturePaint.setColor(Color.parseColor(weather.getTextColor()));
        mTemperaturePaint.setAlpha(weather.getTextTransparency());
        mTemperaturePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                mBounds.getSize().getWidth(), mBounds.getSize().getHeight());
        layoutParams.setMargins(mBounds.getSize().getStart(), mBounds.getSize().getTop(), 0, 0);
        setLayoutParams(layoutParams);
        setRotation(weather.getRotationAngle());
        // The layout depends on the bounds, paints and type, so a forecast already held is laid
        // out again with the new settings.
        if (mData != null) {
            updateForecastData(mData);
        }
    }

    @Override
    public void updateForecastData(ForecastData forecastData) {
        mData = forecastData;
        mIsTooSmall = false;
        // The order matters: the temperature uses the icon rect, the location uses the temperature
        // rect's bottom, and the alignment moves all three.
        calcIconSize();
        calcTemperatureSize();
        calcLocationSize();
        alignElements();
        invalidate();
    }

    /**
     * Centres the group along the long axis when there is room, keeping each rect's size.
     * Horizontal example: spare = (390 - (90 + 150)) / 2 = 75, so the icon moves to left 80, and
     * both texts start at its right edge, 170. Vertical layout restacks icon, temperature and
     * location with no gaps, starting at the padding plus half the spare height. With no room, the
     * rects stay as computed.
     */
    private void alignElements() {
        int padding = getPadding();
        int invalidateHeightBorder = mBounds.getSize().getHeight() - padding * 2;
        int invalidateWidthBorder = mBounds.getSize().getWidth() - padding * 2;

        if (TYPE.HOR_VIEW.equals(mViewType)) {
            int iconLocationDiff = (invalidateWidthBorder - (mIconRect.width() + Math.max(mTemperatureRect.width(), mLocationRect.width()))) / 2;
            if (iconLocationDiff > 0) {
                int width = mIconRect.width();
                mIconRect.left = padding + iconLocationDiff;
                mIconRect.right = mIconRect.left + width;
                // The drawable draws at its own bounds, so they must follow the moved rect.
                mIconDrawable.setBounds(mIconRect);

                width = mTemperatureRect.width();
                mTemperatureRect.left = mIconRect.right;
                mTemperatureRect.right = mTemperatureRect.left + width;

                width = mLocationRect.width();
                mLocationRect.left = mIconRect.right;
                mLocationRect.right = mLocationRect.left + width;
            }
        } else {
            int iconLocationDiff = (invalidateHeightBorder - (mIconRect.height() + mTemperatureRect.height() + mLocationRect.height())) / 2;
            if (iconLocationDiff > 0) {
                int height = mIconRect.height();
                mIconRect.top = padding + iconLocationDiff;
                mIconRect.bottom = mIconRect.top + height;
                mIconDrawable.setBounds(mIconRect);

                height = mTemperatureRect.height();
                mTemperatureRect.top = mIconRect.bottom;
                mTemperatureRect.bottom = mTemperatureRect.top + height;

                height = mLocationRect.height();
                mLocationRect.top = mTemperatureRect.bottom;
                mLocationRect.bottom = mLocationRect.top + height;
            }
        }

    }

    private int getPadding() {
        return (int) (((TYPE.HOR_VIEW.equals(mViewType)) ? mBounds.getSize().getHeight() : mBounds.getSize().getWidth()) * PADDING);
    }

    /**
     * Loads the drawable for the forecast's icon name, fits it in the inner area and centres it
     * across the short axis. In horizontal layout it takes the full inner height unless its width
     * at that height would exceed 60% of the inner width; the height is then cut to keep the
     * ratio. Example: 400x100 with a square icon gives inner 390x90, a width cap of 234 and a
     * width of 90 at full height, so the rect is (5, 5, 95, 95).
     */
    private void calcIconSize() {
        int leftBound, topBound, rightBound, bottomBound;
        // From Lollipop on, getDrawable takes a theme argument, and null is passed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mIconDrawable = getResources().getDrawable(WidgetUtils.getWeatherIcon(mData.mIconName), null);
        } else {
            mIconDrawable = getResources().getDrawable(WidgetUtils.getWeatherIcon(mData.mIconName));
        }

        int padding = getPadding();
        int invalidateHeightBorder = mBounds.getSize().getHeight() - padding * 2;
        int invalidateWidthBorder = mBounds.getSize().getWidth() - padding * 2;

        if (TYPE.HOR_VIEW.equals(mViewType)) {
            int verticalBorder = (int) (invalidateWidthBorder * ICON_H_PERCENT);
            int horizontalBorder = invalidateHeightBorder;
            int scaledWidth = (int) (horizontalBorder * WidgetUtils.getAspectRatio(mIconDrawable));
            if (verticalBorder >= scaledWidth) {
                verticalBorder = scaledWidth;
            } else {
                horizontalBorder = (int) (verticalBorder / WidgetUtils.getAspectRatio(mIconDrawable));
            }

            leftBound = padding;
            topBound = padding;
            rightBound = leftBound + verticalBorder;
            bottomBound = topBound + horizontalBorder;

            int topLeftBoundDiff = (invalidateHeightBorder - horizontalBorder) / 2;
            if (topLeftBoundDiff > 0) {
                topBound += topLeftBoundDiff;
                bottomBound += topLeftBoundDiff;
            }

        } else {
            // In vertical layout it first computes the height that fits the full inner width. If
            // that height exceeds 40% of the inner height, the icon is capped there and narrowed
            // by the ratio; otherwise it takes the full inner width. Example: 100x400 with a
            // square icon gives inner 90x390, a cap of 156 and a height of 90, so the rect is (5,
            // 5, 95, 95).
            int verticalBorder = (int) (invalidateHeightBorder * ICON_V_PERCENT);
            int horizontalBorder = (int) (invalidateWidthBorder / WidgetUtils.getAspectRatio(mIconDrawable));

            if (horizontalBorder > verticalBorder) {
                horizontalBorder = (int) (verticalBorder * WidgetUtils.getAspectRatio(mIconDrawable));
            } else {
                verticalBorder = horizontalBorder;
                horizontalBorder = invalidateWidthBorder;
            }

            leftBound = padding;
            topBound = padding;
            rightBound = leftBound + horizontalBorder;
            bottomBound = topBound + verticalBorder;

            // Centres the icon horizontally when it was narrowed.
            int leftRightBoundDiff = (invalidateWidthBorder - horizontalBorder) / 2;
            if (leftRightBoundDiff > 0) {
                leftBound += leftRightBoundDiff;
                rightBound += leftRightBoundDiff;
            }
        }

        mIconRect.set(leftBound, topBound, rightBound, bottomBound);
        mIconDrawable.setBounds(mIconRect);
    }

    /**
     * Builds the temperature area, sizes the font to fit it, then shrinks the area to the text so
     * alignElements sees the text's real extent.
     */
    private void calcTemperatureSize() {
        int leftBound, topBound, rightBound, bottomBound;

        int padding = getPadding();
        int invalidateHeightBorder = mBounds.getSize().getHeight() - padding * 2;
        int invalidateWidthBorder = mBounds.getSize().getWidth() - padding * 2;
        // Formatted from the raw temperature with the chosen unit; onDraw formats it again the
        // same way.
        String temperature = WidgetUtils.getTemperature(mData.mTemperature, mUnits);

        mTemperatureRect.setEmpty();

        if (TYPE.HOR_VIEW.equals(mViewType)) {
            leftBound = mIconRect.right;
            topBound = mIconRect.top;
            rightBound = invalidateWidthBorder + padding;
            // With icon rect (5, 5, 95, 95), the area runs from y 5 to 5 + 54 = 59, and from x 95
            // to the inner right edge.
            bottomBound = topBound + (int) ((mIconRect.bottom - mIconRect.top) * TEMPERATURE_H_PERCENT);

            mTemperatureRect.set(leftBound, topBound, rightBound, bottomBound);
            calcTextSize(mTemperaturePaint, mTemperatureRect, temperature);
            int diff = mTemperatureRect.width() - getWidth(mTemperaturePaint, temperature);
            // Trimming the right edge to the text width keeps the text left-aligned at the icon.
            if (diff > 0) {
                mTemperatureRect.right -= diff;
            }

        } else {
            leftBound = padding;
            // The band runs from 40% of the inner height plus padding to 80% of the inner height;
            // with inner height 390 and padding 5, that is 161 to 312.
            topBound = (int) (invalidateHeightBorder * TEMPERATURE_V_PERCENT) + padding;
            rightBound = invalidateWidthBorder + padding;
            bottomBound = (int) (invalidateHeightBorder * (ICON_V_PERCENT + TEMPERATURE_V_PERCENT));

            mTemperatureRect.set(leftBound, topBound, rightBound, bottomBound);
            calcTextSize(mTemperaturePaint, mTemperatureRect, temperature);
            // Trimming both sides equally centres the text; trimming the bottom to the text height
            // keeps the top in place.
            int leftRightDiff = (mTemperatureRect.width() - getWidth(mTemperaturePaint, temperature)) / 2;
            if (leftRightDiff > 0) {
                mTemperatureRect.right -= leftRightDiff;
                mTemperatureRect.left += leftRightDiff;
            }

            int topBotDiff = mTemperatureRect.height() - getHeight(mTemperaturePaint);
            if (topBotDiff > 0) {
                mTemperatureRect.bottom -= topBotDiff;
            }
        }
    }

    /**
     * Follows the same steps as the temperature, for the location name. In horizontal layout it
     * fills the space from the temperature's bottom to the icon's bottom.
     */
    private void calcLocationSize() {
        int leftBound, topBound, rightBound, bottomBound;

        int padding = getPadding();
        int invalidateHeightBorder = mBounds.getSize().getHeight() - padding * 2;
        int invalidateWidthBorder = mBounds.getSize().getWidth() - padding * 2;
        String location = mData.mLocation;

        mLocationRect.setEmpty();

        if (TYPE.HOR_VIEW.equals(mViewType)) {
            leftBound = mIconRect.right;
            topBound = mTemperatureRect.bottom;
            rightBound = invalidateWidthBorder + padding;
            bottomBound = mIconRect.bottom;
            mLocationRect.set(leftBound, topBound, rightBound, bottomBound);
            calcTextSize(mLocationPaint, mLocationRect, location);
            int diff = mLocationRect.width() - getWidth(mLocationPaint, location);
            if (diff > 0) {
                mLocationRect.right -= diff;
            }
        } else {
            leftBound = padding;
            // The band runs from padding plus 80% of the inner height to the inner bottom edge;
            // for example, 317 to 395 for an inner height of 390.
            topBound = padding + (int) (invalidateHeightBorder * (ICON_V_PERCENT + TEMPERATURE_V_PERCENT));
            rightBound = invalidateWidthBorder + padding;
            bottomBound = invalidateHeightBorder + padding;
            mLocationRect.set(leftBound, topBound, rightBound, bottomBound);
            calcTextSize(mLocationPaint, mLocationRect, location);
            int leftRightDiff = (mLocationRect.width() - getWidth(mLocationPaint, location)) / 2;
            if (leftRightDiff > 0) {
                mLocationRect.right -= leftRightDiff;
                mLocationRect.left += leftRightDiff;
            }

            int topBotDiff = mLocationRect.height() - getHeight(mLocationPaint);
            if (topBotDiff > 0) {
                mLocationRect.bottom -= topBotDiff;
            }
        }
    }

    /**
     * Steps down from MAX_FONT_SIZE until both the font's top-to-bottom metric height and the text
     * width fit the rect, and leaves the paint at that size. An empty rect runs the size down to 0
     * and sets mIsTooSmall.
     */
    private void calcTextSize(Paint textPaint, Rect bounds, String text) {
        float textSize = MAX_FONT_SIZE;
        textPaint.setTextSize(textSize);
        float textHeight = Math.round(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
        float textWidth = textPaint.measureText(text, 0, text.length());

        while (textSize > 0 && (textHeight > bounds.height() || textWidth > bounds.width())) {
            textSize--;
            textPaint.setTextSize(textSize);
            textHeight = Math.round(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
            textWidth = textPaint.measureText(text, 0, text.length());
        }

        if (textSize == 0) {
            mIsTooSmall = true;
        }
    }

    /**
     * The rounded font height from the metrics, used to trim text rects down to the text.
     */
    private int getHeight(Paint paint) {
        return Math.round(paint.getFontMetrics().bottom - paint.getFontMetrics().top);
    }

    private int getWidth(Paint paint, String text) {
        return Math.round(paint.measureText(text, 0, text.length()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first forecast, nothing is drawn, not even the background.
        if (mData != null) {
            canvas.drawPaint(mBgPaint);
            if (!mIsTooSmall) {
                // The icon, location and temperature all draw at the rects from the last
                // updateForecastData, with baselines from WidgetUtils.baseline for each rect.
                mIconDrawable.draw(canvas);
                canvas.drawText(mData.mLocation, mLocationRect.left, WidgetUtils.baseline(mLocationPaint, mLocationRect), mLocationPaint);
                canvas.drawText(WidgetUtils.getTemperature(mData.mTemperature, mUnits), mTemperatureRect.left, WidgetUtils.baseline(mTemperaturePaint, mTemperatureRect), mTemperaturePaint);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
