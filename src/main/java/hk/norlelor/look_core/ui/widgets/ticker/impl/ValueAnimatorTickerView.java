/*
 * Scrolls one line of text horizontally across a fixed-size view with a linear ValueAnimator, over
 * a solid background. updateBounds must come first, then updateData (which builds the paints,
 * sizes the font and places the view), then updateText, because each reads what the earlier one
 * set. startAnimation moves the offset held in a shared AnimationState from one edge until the
 * text has fully left the other edge. pauseAnimation freezes that offset, and a natural finish
 * clears the state and reports onTextShown to the listener. onDraw reads the offset on every frame
 * the animator invalidates.
 */
package hk.norlelor.look_core.ui.widgets.ticker.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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

import hk.norlelor.look_core.ui.widgets.common.TextListener;
import hk.norlelor.look_core.ui.widgets.ticker.TickerView;
import hk.norlelor.look_core.utils.Utils;
import hk.norlelor.look_core.utils.WidgetUtils;

import look.model.ui.UIFont;
import look.model.ui.UIFontSize;
import look.model.ui.UIWidgetTicker;
import look.ui.Bounds;

public class ValueAnimatorTickerView extends View implements TickerView {
    /**
     * Font size where the fit-to-size search starts. The search steps down by one, so it can take
     * up to this many measurements.
     */
    private static final int MAX_TEXT_SIZE = 1000;
    /**
     * Passed with mBounds.minSide() to WidgetUtils.getPadding. It is not used when fit-to-size is
     * on, because the padding is then zero.
     */
    private static final int PADDING_PERCENT = 10;

    private Paint mTextPaint;
    private Paint mBgPaint;

    private Bounds mBounds = new Bounds();

    private String mText;
    private float mTextWidth;
    /**
     * Baseline y that centres the text's glyph box vertically in the view; updateText sets it.
     */
    private int mTextYOffset;

    private boolean mFitToSize;
    private float mSpeed;
    private boolean mIsReversed;

    /**
     * Set when no font size from MAX_TEXT_SIZE down fits the height; onDraw then draws only the
     * background.
     */
    private boolean mIsTooSmall;
    private final Rect mTextBounds = new Rect();

    private TextListener mListener;
    private ValueAnimator mAnimator;

    /**
     * Offset and pause flag shared by startAnimation, the update listener and onDraw. A null state
     * means nothing is running or paused, which is what hasAnimation reports.
     */
    private static class AnimationState {
        boolean mIsPaused = false;
        float mTextXOffset;

        AnimationState(float startOffset) {
            mTextXOffset = startOffset;
        }
    }

    private AnimationState mAnimationState;

    public ValueAnimatorTickerView(Context context) {
        super(context);
    }

    public ValueAnimatorTickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueAnimatorTickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateBounds(Bounds bounds) {
        mBounds = bounds;
    }

    @Override
    public void updateData(UIWidgetTicker ticker) {
        UIFontSize fontSize = ticker.getFontSize();
        mFitToSize = fontSize.getFitToSize();

        // The size is a percentage of the root's minimum side; for example, size 10 with
        // minRootSide 500 gives 50.
        int textSize = (int) (fontSize.getSize() * mBounds.minRootSide() / 100.0f);

        // mFitToSize must be set above first, because getPadding returns 0 when it is on, so the
        // fit height is then the full view height.
        int hPadding = getPadding();
        int vPadding = hPadding;

        int invalidateBorder = mBounds.getSize().getHeight() - vPadding * 2;

        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(Color.parseColor(ticker.getColor()));
        mTextPaint.setAlpha(ticker.getTransparency());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        UIFont font = ticker.getFont();
        if (font != null) {
            mTextPaint.setTypeface(Utils.getCustomTypeFace(getContext(), font.getFilePath()));
        }
        // Reset so that a fit which failed for earlier data does not keep hiding the text.
        mIsTooSmall = false;

        if (mFitToSize) {
            calcTextSize(mTextPaint, invalidateBorder);
        } else {
            mTextPaint.setTextSize(textSize);
        }

        mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.parseColor(ticker.getBgColor()));
        mBgPaint.setAlpha(ticker.getBgTransparency());

        // The speed is truncated to a whole number; startAnimation divides by it.
        mSpeed = ticker.getSpeed().intValue();
        mIsReversed = ticker.isReversed();

        // Places the view in a FrameLayout parent at the bounds' start and top offsets, with the
        // bounds' size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            mBounds.getSize().getWidth(), mBounds.getSize().getHeight());
        layoutParams.setMargins(mBounds.getSize().getStart(), mBounds.getSize().getTop(), 0, 0);
        setLayoutParams(layoutParams);
    }

    @Override
    public void updateText(String newText) {
        // mTextPaint is created in updateData, so that method must run before this one.
        mText = WidgetUtils.prepareTickerText(WidgetUtils.prepareRssText(newText));

        mTextWidth = (int) mTextPaint.measureText(mText, 0, mText.length());

        // The glyph box's top is negative above the baseline. For a view height of 100 with bounds
        // top -30 and bottom 10, the offset is 50 + 20 - 10 = 60, so the glyphs span 30 to 70,
        // centred on 50.
        mTextPaint.getTextBounds(newText, 0, newText.length(), mTextBounds);
        mTextYOffset = (int) ((float)mBounds.getSize().getHeight() / 2 +
                              (float)mTextBounds.height() / 2 -
                              mTextBounds.bottom);
    }

    @Override
    public void setListener(TextListener listener) {
        mListener = listener;
    }

    @Override
    public void startAnimation() {
        // No state starts a fresh run from the edge. An active, unpaused state is cancelled and
        // restarted from the edge. A paused state resumes from its saved offset.
        if (mAnimationState == null) {
            mAnimationState = initAnimationState();
        } else if (!mAnimationState.mIsPaused) {
            stopAnimation();
            mAnimationState = initAnimationState();
        }

        // A full run goes from the start edge until the text is off the other edge; for example,
        // view width 800 and text width 400 give 1200.
        float ticksNumb = mTextWidth + mBounds.getSize().getWidth();

        if(mIsReversed){
            if(mAnimationState.mIsPaused){
                // On resume, the distance is the view width minus the saved offset.
                ticksNumb = mBounds.getSize().getWidth() - mAnimationState.mTextXOffset;
            }
        } else {
            // On a leftward resume, the distance reaches -mTextWidth, so the run ends where a full
            // run would end.
            if (mAnimationState.mIsPaused) {
                ticksNumb = (int) (mTextWidth  + mAnimationState.mTextXOffset);
            }
        }

        // At speed 1 each pixel takes ten milliseconds; for example, 1200 / 20 * 10 = 600 ms.
        // Resumed runs keep the same pixel rate.
        final float duration = ticksNumb / mSpeed * 10;

        // The offset moves ticksNumb from its current value, rightwards when reversed and
        // leftwards otherwise. The same ticksNumb also sets the duration.
        final float endOffset = mIsReversed ? mAnimationState.mTextXOffset + ticksNumb
                                            : mAnimationState.mTextXOffset - ticksNumb;
        mAnimator = ValueAnimator.ofFloat(mAnimationState.mTextXOffset, endOffset);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            // The offset is stored truncated to whole pixels.
            mAnimationState.mTextXOffset = ((Number) animation.getAnimatedValue()).intValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after a cancel as well, so this flag stops a
            // pause or stop from counting as the text having been shown.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mCancelled) {
                    return;
                }
                // The state is cleared before notifying, so a listener that calls startAnimation
                // gets a fresh run from the edge.
                stopAnimation();
                if (mListener != null) {
                    mListener.onTextShown();
                }
            }
        });
        mAnimator.setDuration(Math.round(duration));
        mAnimator.start();

        // The flag is cleared only after the start, because the distance and end offset above are
        // computed from the paused case.
        mAnimationState.mIsPaused = false;
        postInvalidate();
    }

    @Override
    public void pauseAnimation() {
        if(mAnimationState != null){
            // The animator is cancelled here so the offset holds until resume. onDraw stops drawing
            // the text while this flag is set.
            mAnimationState.mIsPaused = true;
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
            }
        }
    }

    @Override
    public void stopAnimation() {
        if(mAnimator != null && mAnimator.isRunning()){
            mAnimator.cancel();
        }
        // Dropping the state makes the next startAnimation begin from the edge and makes
        // hasAnimation return false.
        mAnimationState = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background fills the whole canvas even when no text is drawn.
        canvas.drawPaint(mBgPaint);

        if (!mIsTooSmall && mText != null && mAnimationState != null && !mAnimationState.mIsPaused) {
            canvas.drawText(mText, mAnimationState.mTextXOffset, mTextYOffset, mTextPaint);
        }
    }

    private int getPadding() {
        if (mFitToSize) {
            return 0;
        } else {
            return WidgetUtils.getPadding(mBounds.minSide(), PADDING_PERCENT);
        }
    }

    /**
     * Counts down from MAX_TEXT_SIZE until the font's top-to-bottom metric height fits maxHeight,
     * and leaves the paint at that size. Reaching 0 sets mIsTooSmall.
     */
    private void calcTextSize(Paint textPaint, float maxHeight) {
        int textSize = MAX_TEXT_SIZE;
        textPaint.setTextSize(textSize);
        int textHeight = Math.round(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);

        while (textSize > 0 && textHeight > maxHeight) {
            textSize--;
            textPaint.setTextSize(textSize);
            textHeight = Math.round(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
        }

        if (textSize == 0) {
            mIsTooSmall = true;
        }
    }

    @Override
    public boolean hasAnimation(){
        return mAnimationState != null;
    }

    @Override
    public View getView(){
        return this;
    }

    /**
     * Reversed text starts fully left of the view so it enters from the left; otherwise the text
     * starts at the right edge.
     */
    private AnimationState initAnimationState(){
        float textXOffset;
        int windowWidth = mBounds.getSize().getWidth();
        if(mIsReversed){
            textXOffset = -mTextWidth;
        } else {
            textXOffset = windowWidth;
        }
        return new AnimationState(textXOffset);
    }
}
