/*
 * Draws a text button as a FrameLayout: the background stacks an optional shadow under a rounded,
 * tinted rectangle, an optional border is the foreground, and onDraw paints the label itself.
 * updateBounds must be called before updateData, because radius, text size, shadow insets and
 * layout params are all derived from the stored Bounds. calcButtonTitle fills mTextPaint,
 * mTextRect and mTextYOffset, which onDraw then uses. A press shrinks the view around its center
 * and release or cancel grows it back, recomputing the title each time; release also fires the
 * listener.
 */
package hk.norlelor.look_core.ui.widgets.button.impl;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import hk.norlelor.look_core.ui.widgets.button.ButtonView;
import hk.norlelor.look_core.ui.widgets.common.ButtonListener;
import hk.norlelor.look_core.utils.Utils;

import look.model.Border;
import look.model.Shadow;
import look.model.ui.UIFont;
import look.model.ui.UIFontSize;
import look.model.ui.UIWidgetButton;
import look.ui.Bounds;
import look.ui.IntPadding;
import look.ui.ShadowHelper;

public class PlainButtonView extends FrameLayout implements ButtonView {

    //Max text size scaled for this widget
    private static final float MAX_TEXT_SIZE = 200f;
    //Padding percent value
    private static final float PADDING = 0.05f;

    //Bounds data
    private Bounds mBounds = new Bounds();
    //Current widget text
    private String mText;
    //Scale text to fit the button
    private boolean mFitToSize;
    //Text rect
    private final Rect mTextRect = new Rect();
    //Text paint
    private Paint mTextPaint;
    //Text size
    private int mTextSize;
    //Text y offset
    private int mTextYOffset;
    //Text is too small and not able to show this text
    private boolean mIsTooSmall;
    //Remember if we touch already this view
    private boolean mHoverApplied;
    //Remember view insets added from shadow
    private IntPadding mInsetsView = new IntPadding();

    private ButtonListener mListener;

    public PlainButtonView(Context context) {
        super(context);
        init();
    }

    public PlainButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlainButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Utils.setShadowShadowLayerType(this);
        //register touch listener
        setOnTouchListener((v, event) -> {
            int action = event.getAction();
            // Only DOWN, UP and CANCEL are consumed; other actions return false. DOWN must pair up
            // with UP or CANCEL, since layout params are changed relative to their current values.
            switch (action){
                case MotionEvent.ACTION_DOWN:{
                    // The flag is set before recalculating so the layout shrinks and the title is
                    // computed with the extra hover padding.
                    mHoverApplied = true;
                    recalculateAllBounds();
                    return true;
                }
                case MotionEvent.ACTION_UP:{
                    //Reset hover state
                    mHoverApplied = false;
                    recalculateAllBounds();
                    // performClick lets standard click handling and accessibility see the tap
                    // before the widget listener is told.
                    performClick();
                    if(mListener != null)
                        mListener.onButtonAction();
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:{
                    //Reset hover state without triggering the action
                    mHoverApplied = false;
                    recalculateAllBounds();
                    return true;
                }
                default:{
                    return false;
                }
            }
        });
    }

    @Override
    public void updateBounds(Bounds data) {
        mBounds = data;
    }

    @Override
    public void updateData(UIWidgetButton data) {
        UIFontSize fontSize = data.getFontSize();
        mFitToSize = fontSize.getFitToSize();
        mText = data.getText();
        // Font size is a percentage of the smaller root side, truncated to whole pixels: size 10
        // on a 600 px side gives 60 px.
        mTextSize = (int) (fontSize.getSize() * mBounds.minRootSide() / 100f);
        float radius = Utils.getRadius(data.getRadius(), mBounds);
        GradientDrawable background = getBackgroundShape(radius, ColorStateList.valueOf(Color.parseColor(data.getBgColor())).withAlpha(data.getBgTransparency()));
        if (data.getShadow() != null) {
            //Add shadow
            Shadow shadow = data.getShadow();
            //Constraint opacity of the shadow widget itself
            int alpha = Utils.blendAlpha(shadow.getOpacity(), data.getBgTransparency());
            ShapeDrawable shadowDrawable = Utils.getShadowShape(radius, Color.parseColor(shadow.getColor()),
                    alpha, Utils.getShadow(shadow.getBlur(), mBounds));
            // Layer 0 is the shadow, so it draws beneath the background in layer 1.
            LayerDrawable drawable = new LayerDrawable(new Drawable[]{shadowDrawable, background});
            //Shadow insets
            IntPadding shadowInset = ShadowHelper.insets(shadow, mBounds.minRootSide());
            //Region for the view inside shadow
            mInsetsView = ShadowHelper.insetsView(shadow, mBounds.minRootSide());
            drawable.setLayerInset(0, shadowInset.getStart(), shadowInset.getTop(), shadowInset.getEnd(), shadowInset.getBottom());
            // The background is inset by mInsetsView, the region left inside the shadow; the same
            // insets later offset the border and the text rectangle.
            drawable.setLayerInset(1, mInsetsView.getStart(), mInsetsView.getTop(), mInsetsView.getEnd(), mInsetsView.getBottom());
            setBackground(drawable);
        } else {
            // Without a shadow the insets are reset, so a shadow from earlier data no longer
            // offsets the text or border.
            mInsetsView = new IntPadding();
            setBackground(new LayerDrawable(new Drawable[]{background}));
        }
        if (data.getBorder() != null) {
            Border border = data.getBorder();
            ShapeDrawable borderShape = Utils.getBorderShape(radius, Color.parseColor(border.getColor()),
                    border.getOpacity(), Utils.getBorder(border.getWidth(), mBounds));
            borderShape.setBounds(imageRect());
            //because we have shadow that moves view we want to handle it and make inset
            LayerDrawable drawable = new LayerDrawable(new Drawable[]{borderShape});
            drawable.setLayerInset(0, mInsetsView.getStart(), mInsetsView.getTop(), mInsetsView.getEnd(), mInsetsView.getBottom());
            setForeground(drawable);
        } else {
            // Clearing the foreground removes a border left by earlier data.
            setForeground(null);
        }
        //Text prepare
        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(Color.parseColor(data.getTextColor()));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setAlpha(data.getTextTransparency());
        UIFont font = data.getFont();
        if (font != null) {
            mTextPaint.setTypeface(Utils.getCustomTypeFace(getContext(), font.getFilePath()));
        }
        // Only calcTextSize can set this flag, so it is reset here before the title is recomputed
        // for new data.
        mIsTooSmall = false;
        calcButtonTitle();
        setRotation(data.getRotationAngle());
        Utils.frameLayoutParams(mBounds.widthWithPadding(), mBounds.heightWithPadding(),
                mBounds.startWithPadding(), mBounds.topWithPadding(), this);
    }

    private Rect imageRect() {
        return new Rect(mBounds.startExcludePadding(),
                mBounds.topExcludePadding(), mBounds.startExcludePadding() + mBounds.getSize().getWidth(),
                mBounds.topExcludePadding() + mBounds.getSize().getHeight());
    }

    private GradientDrawable getBackgroundShape(float radius, ColorStateList grayColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        DrawableCompat.setTintList(shape, grayColor);
        return shape;
    }

    //Recalculate padding related to the current view state
    private int getPadding(){
        // Fit-to-size text uses only the hover padding; otherwise 5% of the smaller side is added,
        // truncated: a smaller side of 200 gives 10 px, or 14 px while pressed with a 4 px hover.
        int additionalPadding = 0;
        if(mHoverApplied)
            additionalPadding = getHoverValue();
        if (mFitToSize) {
            return additionalPadding;
        } else {
            return (int) (mBounds.minSide() * PADDING) + additionalPadding;
        }
    }

    /**
     * Builds the text area as the button size minus padding on every side, offset by the shadow
     * insets, picks the text size, then narrows the area around the text so its left edge is where
     * drawing starts. Example: a 200x100 button with padding 10 and no insets gives
     * (10,10,190,90); with text 80 px wide each side moves in by 50, giving left 60.
     */
    private void calcButtonTitle(){
        int padding = getPadding();
        int height = mBounds.getSize().getHeight() - padding * 2;
        int width = mBounds.getSize().getWidth() - padding * 2;
        mTextRect.setEmpty();
        mTextRect.set(mInsetsView.getStart() + padding, mInsetsView.getTop() + padding, width + padding + mInsetsView.getStart(), height + padding + mInsetsView.getTop());
        if (mFitToSize)
            calcTextSize(mTextPaint, mTextRect, mText);
        else
            mTextPaint.setTextSize(mTextSize);
        //Center horizontally
        int left = (mTextRect.width() - getWidth(mTextPaint, mText)) / 2;
        mTextRect.right -= left;
        mTextRect.left += left;
        //Center vertically
        int top = (mTextRect.height() - getHeight(mTextPaint)) / 2;
        mTextRect.top += top;
        mTextRect.bottom -= top;
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
        // The baseline is placed so the glyph bounds, whose bottom is measured from the baseline,
        // are centered in the rectangle: its middle plus half the glyph height minus how far the
        // glyphs reach below the baseline.
        mTextYOffset = (int) (mTextRect.top + (mTextRect.height() / 2f) + (bounds.height() / 2f) - bounds.bottom);
    }

    /**
     * Steps the size down from 200 by one until both the line height (font metrics bottom minus
     * top) and the measured width fit the rectangle. If nothing fits down to 0, mIsTooSmall stops
     * onDraw from drawing the text.
     */
    private void calcTextSize(Paint paint, Rect rect, CharSequence text) {
        float size = MAX_TEXT_SIZE;
        paint.setTextSize(size);
        int textHeight = Math.round(paint.getFontMetrics().bottom -
                paint.getFontMetrics().top);
        float textWidth = paint.measureText(text, 0, text.length());
        while (size > 0 && (textHeight > rect.height() || textWidth > rect.width())) {
            size -= 1;
            paint.setTextSize(size);
            textHeight = Math.round(paint.getFontMetrics().bottom - paint.getFontMetrics().top);
            textWidth = paint.measureText(text, 0, text.length());
        }
        if (size == 0) {
            mIsTooSmall = true;
        }
    }

    private int getHeight(Paint paint) {
        return Math.round(paint.getFontMetrics().bottom - paint.getFontMetrics().top);
    }

    private int getWidth(Paint paint, CharSequence text) {
        return Math.round(paint.measureText(text, 0, text.length()));
    }

    /**
     * Half the smaller side caps the hover: when 4 px is not below that half, 4% of it is used
     * instead, truncated. A smaller side of 200 gives half 100 and 4 px; a smaller side of 6 gives
     * half 3 and 0.12, so 0 px.
     */
    private int getHoverValue(){
        int min = mBounds.minSide() / 2;
        return HOVER_SIZE_VALUE >= min ? (int) (min * HOVER_SIZE_PERCENT) : HOVER_SIZE_VALUE;
    }

    @Override
    public void setListener(ButtonListener listener) {
        mListener = listener;
    }

    /**
     * A press makes hover negative, shrinking width and height by twice the hover and moving the
     * left and top margins in by it, so the view shrinks around its center; release applies the
     * opposite. Width 200 with hover 4 becomes 192 with the left margin up by 4, then returns.
     * Right and bottom margins are set to 0. The text size moves by one pixel the same way, which
     * only matters when text is not fitted to size.
     */
    private void recalculateAllBounds(){
        int hover = 0;
        if(mHoverApplied)
            hover = -getHoverValue();
        else
            hover = getHoverValue();
        //change text size
        mTextSize += mHoverApplied ? -1 : 1;
        // The cast requires this view's layout params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layout = (LayoutParams) getLayoutParams();
        layout.width += hover * 2;
        layout.height += hover * 2;
        layout.setMargins(layout.leftMargin - hover,
                layout.topMargin - hover,
                0, 0);
        setLayoutParams(layout);
        calcButtonTitle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text is drawn from the left edge of the centered rectangle at the precomputed baseline,
        // and skipped when there is no text or no size fits.
        if(mText != null && !mIsTooSmall)
            canvas.drawText(mText, mTextRect.left, mTextYOffset, mTextPaint);
    }

    @Override
    public View getView() {
        return this;
    }
}
