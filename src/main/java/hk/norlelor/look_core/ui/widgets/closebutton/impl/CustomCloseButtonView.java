/*
 * Draws a close button itself: a filled circle with an X made of two lines, in colors and alphas
 * from the model. updateData builds both paints and sizes the view as a square of the bounds'
 * shorter side, placed by margins in a FrameLayout parent. It also installs a press-shrink touch
 * effect and a click handler that calls the listener. onDraw reads the paints, so updateData must
 * run before the first draw, and updateBounds before updateData.
 */
package hk.norlelor.look_core.ui.widgets.closebutton.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import hk.norlelor.look_core.ui.widgets.closebutton.CloseButtonView;
import hk.norlelor.look_core.ui.widgets.common.ButtonListener;

import look.model.ui.UIWidgetCloseButton;
import look.ui.Bounds;

public class CustomCloseButtonView extends View implements CloseButtonView {


    /**
     * Pixels the square loses on press; half of it is 7 in integer division, so the left and top
     * edges move 7 px and the right and bottom edges move 8.
     */
    private static final int HOVER_SIZE_VALUE = 15;

    private Bounds mBounds = new Bounds();
    /**
     * Null until updateData; onDraw uses both paints.
     */
    private Paint mSymbolPaint = null;
    private Paint mBgPaint = null;

    private ButtonListener mListener;

    public CustomCloseButtonView(Context context) {
        super(context);
    }

    public CustomCloseButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCloseButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateBounds(Bounds bounds) {
        mBounds = bounds;
    }

    @Override
    public void updateData(UIWidgetCloseButton data) {
        mSymbolPaint = new Paint();
        mSymbolPaint.setAntiAlias(true);
        mSymbolPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSymbolPaint.setColor(Color.parseColor(data.getSymbolColor()));
        mSymbolPaint.setAlpha(data.getSymbolTransparency());

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.parseColor(data.getBgColor()));
        mBgPaint.setAlpha(data.getBgTransparency());

        // A square of the shorter side keeps the circle round; e.g. bounds of 120x80 give an 80x80
        // view.
        int side = mBounds.minSide();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(side, side);
        lp.setMargins(mBounds.getSize().getStart(), mBounds.getSize().getTop(), 0, 0);
        setLayoutParams(lp);
        setRotation(data.getRotationAngle());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lp.width = lp.width - HOVER_SIZE_VALUE;
                        lp.height = lp.height - HOVER_SIZE_VALUE;
                        lp.setMargins(lp.leftMargin + (HOVER_SIZE_VALUE / 2), lp.topMargin + (HOVER_SIZE_VALUE / 2), 0, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release or cancel adds back exactly what the press took, so the size
                        // returns to the original side.
                        lp.width = lp.width + HOVER_SIZE_VALUE;
                        lp.height = lp.height + HOVER_SIZE_VALUE;
                        lp.setMargins(lp.leftMargin - (HOVER_SIZE_VALUE / 2), lp.topMargin - (HOVER_SIZE_VALUE / 2), 0, 0);
                        break;
                }
                view.setLayoutParams(lp);
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onButtonAction();
                }
            }
        });
    }

    @Override
    public void setListener(ButtonListener listener) {
        mListener = listener;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        // Centre and radius come from the width alone because the view is square; w / 2 is integer
        // division, so w = 81 gives 40.
        float cw = w / 2;
        canvas.drawCircle(cw, cw, cw, mBgPaint);
        // Stroke is a tenth of the width, e.g. 8 px at w = 80.
        mSymbolPaint.setStrokeWidth((w * 2) / 20.0f);
        // Both diagonals span the middle third of the square, from w/3 to 2w/3 on each axis, and
        // cross to form the X.
        canvas.drawLine(w * 0.33333334f, w * 0.33333334f, w * 0.6666667f, w * 0.6666667f, mSymbolPaint);
        canvas.drawLine(w * 0.6666667f, w * 0.33333334f, w * 0.33333334f, w * 0.6666667f, mSymbolPaint);
    }

    @Override
    public View getView() {
        return this;
    }
}
