/*
 * Draws one line of text scrolling horizontally across a custom view, using a Scroller driven from
 * computeScroll. updateBounds, then updateData (paints, size, speed, layout), then updateText
 * (measured width and baseline) must run in that order before startAnimation. startAnimation
 * scrolls the text from fully off one edge to fully off the other. On each frame computeScroll
 * moves the stored x offset and redraws; when the scroll finishes, it clears the state and calls
 * the listener's onTextShown so the owner can supply the next text. Pausing hides the text until
 * startAnimation resumes from the saved offset.
 */
package hk.norlelor.look_core.ui.widgets.ticker.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import hk.norlelor.look_core.ui.widgets.common.TextListener;
import hk.norlelor.look_core.ui.widgets.ticker.TickerView;
import hk.norlelor.look_core.utils.Utils;
import hk.norlelor.look_core.utils.WidgetUtils;

import look.model.ui.UIFont;
import look.model.ui.UIFontSize;
import look.model.ui.UIWidgetTicker;
import look.ui.Bounds;

public class CustomTickerView extends View implements TickerView {
    /**
     * Padding as a percent of the shorter side, used only when fit-to-size is off.
     */
    private static final int PADDING_PERCENT = 10;
    /**
     * Starting size for the fit-to-size search, which counts down one unit at a time.
     */
    private static final int MAX_TEXT_SIZE = 1000;
    private boolean mFitToSize;
    private String mText;
    /**
     * Model speed; a pass lasts distance / speed * 10 ms.
     */
    private int mSpeed;
    private boolean mIsReversed;
    private Bounds mBounds = new Bounds();
    private TextListener mListener;
    private Paint mTextPaint;
    private AnimationState mAnimationState;
    private Scroller mScroller;
    /**
     * Set when no positive size fits the height; onDraw then paints only the background.
     */
    private boolean mIsTooSmall;
    private Paint mBgPaint;
    /**
     * Measured advance width of the current text in pixels, used to scroll it fully off screen.
     */
    private int mTextWidth;
    /**
     * Baseline y that centers the text's ink bounds vertically.
     */
    private int mTextYOffset;
    private final Rect mTextBounds = new Rect();

    public CustomTickerView(Context context) {
        super(context);
    }

    public CustomTickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateBounds(Bounds bounds) {
        this.mBounds = bounds;
    }

    @Override
    public void updateData(UIWidgetTicker data) {
        UIFontSize fontSize = data.getFontSize();
        mFitToSize = fontSize.getFitToSize();
        // Percentage of the shorter root side: 8 on a 1080 px side gives 86.4, truncated to 86 px.
        int textSize = (int) ((float) fontSize.getSize() * mBounds.minRootSide() / 100.0f);

        // getPadding reads mFitToSize, so mFitToSize must be set first; the padding comes off both
        // top and bottom.
        int padding = getPadding();
        int height = mBounds.getSize().getHeight() - padding * 2;

        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(Color.parseColor(data.getColor()));
        // setAlpha must follow setColor, because setColor also sets alpha from the parsed color.
        mTextPaint.setAlpha(data.getTransparency());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        UIFont font = data.getFont();
        if (font != null) {
            mTextPaint.setTypeface(Utils.getCustomTypeFace(getContext(), font.getFilePath()));
        }

        // Reset on every update so an earlier too-small result does not persist.
        mIsTooSmall = false;
        if (mFitToSize) {
            calcTextSize(mTextPaint, height);
        } else {
            mTextPaint.setTextSize(textSize);
        }

        mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.parseColor(data.getBgColor()));
        mBgPaint.setAlpha(data.getBgTransparency());

        mSpeed = data.getSpeed();
        mIsReversed = data.isReversed();
        // Linear interpolation keeps the scroll speed constant over the whole pass.
        mScroller = new Scroller(getContext(), new LinearInterpolator());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                mBounds.getSize().getWidth(),
                mBounds.getSize().getHeight());
        layoutParams.setMargins(mBounds.getSize().getStart(), mBounds.getSize().getTop(), 0, 0);
        setLayoutParams(layoutParams);
    }

    @Override
    public void updateText(String text) {
        // The text goes through RSS cleanup first and then ticker formatting.
        String result = WidgetUtils.prepareTickerText(WidgetUtils.prepareRssText(text));
        mText = result;
        // Needs the mTextPaint that updateData creates.
        mTextWidth = (int) mTextPaint.measureText(result, 0, result.length());
        mTextPaint.getTextBounds(result, 0, result.length(), mTextBounds);
        // Centers the ink bounds: for a 100 px height, bounds height 30 and bottom 6, the baseline
        // is 50 + 15 - 6 = 59.
        mTextYOffset = (int) (mBounds.getSize().getHeight() / 2.f + mTextBounds.height() / 2.f - mTextBounds.bottom);
    }

    @Override
    public void setListener(TextListener listener) {
        mListener = listener;
    }

    /**
     * A running pass is stopped and restarted from its entry edge, while a paused one keeps its
     * state and resumes from the saved offset.
     */
    @Override
    public void startAnimation() {
        if (mAnimationState != null) {
            if (!mAnimationState.mIsPaused) {
                stopAnimation();
                mAnimationState = initAnimationState();
            }
        } else {
            mAnimationState = initAnimationState();
        }

        int screenWidth = mBounds.getSize().getWidth();
        // A normal pass moves left from x = width to x = -textWidth: with an 800 px width and 200
        // px text, dx = -1000.
        int normalDx = -(screenWidth + mTextWidth);
        int reversedDx = screenWidth + mTextWidth;

        // Duration is proportional to the distance left to scroll
        if (mIsReversed) {
            if (mAnimationState.mIsPaused) {
                // A reversed resume covers only the rest of the way to x = width, starting from
                // the saved offset.
                reversedDx = screenWidth - mAnimationState.mTextXOffset;
            }
            // Integer division: 1000 px at speed 4 gives 1000 / 4 * 10 = 2500 ms.
            int duration = reversedDx / mSpeed * 10;
            mScroller.startScroll(
                    mAnimationState.mTextXOffset,
                    0,
                    reversedDx,
                    0,
                    duration);

        } else {
            if (mAnimationState.mIsPaused) {
                // A resume covers the rest of the way to x = -textWidth: offset 300 with 200 px
                // text gives dx = -500.
                normalDx = -(mAnimationState.mTextXOffset + mTextWidth);
            }
            // Negating the speed keeps the duration positive for a negative distance.
            int duration = normalDx / -mSpeed * 10;
            mScroller.startScroll(
                    mAnimationState.mTextXOffset,
                    0,
                    normalDx,
                    0,
                    duration);
        }
        // The flag is cleared so computeScroll and onDraw handle the moving text, and
        // postInvalidate triggers the first frame.
        mAnimationState.mIsPaused = false;
        postInvalidate();
    }

    @Override
    public void pauseAnimation() {
        if (mAnimationState != null) {
            // The scroller keeps running on its own clock; computeScroll and onDraw skip the
            // paused state.
            mAnimationState.mIsPaused = true;
        }
    }

    @Override
    public void stopAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        // Nulling the state makes hasAnimation false, which lets the adapter start a new pass on
        // the next RSS update.
        mAnimationState = null;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame reads the scroller position and invalidates, which schedules the next
        // computeScroll; this loop drives the animation.
        if (mAnimationState != null && !mAnimationState.mIsPaused) {
            if (mScroller.computeScrollOffset()) {
                mAnimationState.mTextXOffset = mScroller.getCurrX();
                invalidate();
            } else {
                // The state is cleared before the listener is notified, so the listener can call
                // startAnimation to begin a fresh pass.
                stopAnimation();
                if (mListener != null) {
                    mListener.onTextShown();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background fills the whole canvas on every frame, even when paused or idle.
        canvas.drawPaint(mBgPaint);
        if (mIsTooSmall || mText == null) {
            return;
        }

        if (mAnimationState != null) {
            // Text is hidden while paused, so only the background shows.
            if (!mAnimationState.mIsPaused) {
                canvas.drawText(mText,
                        mAnimationState.mTextXOffset,
                        mTextYOffset,
                        mTextPaint);
            }
        }
    }

    private int getPadding() {
        if (mFitToSize) {
            return 0;
        } else {
            return WidgetUtils.getPadding(mBounds.minSide(), PADDING_PERCENT);
        }
    }

    // Shrinks the text size until the line height fits into the given height
    private void calcTextSize(Paint textPaint, float height) {
        // Each step re-measures the font metrics one size lower; if no size down to 1 fits, the
        // count reaches 0 and the view is marked too small.
        int textSize = MAX_TEXT_SIZE;
        textPaint.setTextSize(textSize);
        int textHeight = Math.round(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);

        while (textSize > 0 && textHeight > height) {
            textSize--;
            textPaint.setTextSize(textSize);
            textHeight = Math.round(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
        }

        if (textSize == 0) {
            mIsTooSmall = true;
        }
    }

    @Override
    public boolean hasAnimation() {
        return mAnimationState != null;
    }

    private AnimationState initAnimationState() {
        int screenWidth = mBounds.getSize().getWidth();
        // Normal passes enter from the right edge, and reversed passes start fully left of the
        // view.
        int startXPosition = screenWidth;
        if (mIsReversed) {
            startXPosition = -mTextWidth;
        }
        return new AnimationState(startXPosition);
    }

    /**
     * Per-pass state: the current x of the text's left edge and whether the pass is paused.
     */
    private static class AnimationState {
        int mTextXOffset;
        boolean mIsPaused = false;

        AnimationState(int textXOffset) {
            mTextXOffset = textXOffset;
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
