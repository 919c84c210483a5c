/*
 * Shows an image file as the button, drawn as a background LayerDrawable of an optional blurred,
 * tinted copy of the image's alpha as shadow, the image, and an optional square-cornered border,
 * in that order. updateBounds must precede updateData, which reads the stored Bounds and, when
 * useImageSize is set, replaces their size with the image's pixel size before layout. Touches
 * shrink and restore the view by a fixed 4 px and a release fires the listener. With no image path
 * or a missing file the background is left as it was; only rotation and layout change.
 */
package hk.norlelor.look_core.ui.widgets.button.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import hk.norlelor.look_core.ui.widgets.button.ButtonView;
import hk.norlelor.look_core.ui.widgets.common.ButtonListener;
import hk.norlelor.look_core.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import look.model.Border;
import look.model.Shadow;
import look.model.ui.UIWidgetButton;
import look.ui.Bounds;
import look.ui.IntPadding;
import look.ui.IntSize;
import look.ui.ShadowHelper;

public class PlainImageButtonView extends View implements ButtonView {

    //Bounds data
    private Bounds mBounds = new Bounds();
    //Remember if we touch already this view
    private boolean mHoverApplied;
    private ButtonListener mListener;

    public PlainImageButtonView(Context context) {
        super(context);
        init();
    }

    public PlainImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlainImageButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //register touch listener
        setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action){
                // DOWN must be followed by UP or CANCEL to restore the size, since each step
                // changes the layout params relative to their current values.
                case MotionEvent.ACTION_DOWN:{
                    mHoverApplied = true;
                    recalculateAllBounds();
                    return true;
                }
                case MotionEvent.ACTION_UP:{
                    //Reset hover state
                    mHoverApplied = false;
                    recalculateAllBounds();
                    performClick();
                    if(mListener != null)
                        mListener.onButtonAction();
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:{
                    //Reset hover state without performing the click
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

    /**
     * Width and height change by 4 px and the left and top margins by half that, keeping the view
     * centered: a pressed 100x100 view becomes 96x96 moved 2 px right and down, and release
     * reverses it. Right and bottom margins are set to 0.
     */
    private void recalculateAllBounds(){
        int hover = 0;
        if(mHoverApplied)
            hover = -HOVER_SIZE_VALUE;
        else
            hover = HOVER_SIZE_VALUE;
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) getLayoutParams();
        layout.width += hover;
        layout.height += hover;
        layout.setMargins(layout.leftMargin - hover / 2,
                layout.topMargin - hover / 2,
                0, 0);
        setLayoutParams(layout);
    }

    @Override
    public void updateBounds(Bounds data) {
        mBounds = data;
    }

    @Override
    public void updateData(UIWidgetButton data) {
        List<InsetDrawable> drawables = new ArrayList<>();
        if (data.getImagePath() != null) {
            File file = new File(data.getImagePath());
            if (file.exists()) {
                if (data.getUseImageSize()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding with inJustDecodeBounds reads only the image dimensions into
                    // outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    // The new size keeps the previous start and top, so only the width and height
                    // follow the image.
                    mBounds.setSize(new IntSize(options.outWidth, options.outHeight, mBounds.getSize().getStart(), mBounds.getSize().getTop()));
                }
                BitmapDrawable drawable = new BitmapDrawable(getResources(), Utils.getBitmap(Utils.getUriForFile(file), mBounds));
                drawable.getPaint().setAntiAlias(true);
                drawable.getPaint().setFilterBitmap(true);
                IntPadding shadowInsets = new IntPadding();
                if (data.getShadow() != null) {
                    Shadow shadow = data.getShadow();
                    float radius = Utils.getShadow(shadow.getBlur(), mBounds);
                    int alpha = shadow.getOpacity();
                    // extractAlpha gives a mask of the image's opaque pixels, which the paint
                    // color tints into a shadow of the image's outline.
                    BitmapDrawable shadowDrawable = new BitmapDrawable(getResources(), drawable.getBitmap().extractAlpha());
                    shadowDrawable.getPaint().setAntiAlias(true);
                    shadowDrawable.getPaint().setFilterBitmap(true);
                    shadowDrawable.getPaint().setColor(Color.parseColor(shadow.getColor()));
                    shadowDrawable.getPaint().setAlpha(alpha);
                    // BlurMaskFilter accepts only a positive radius, so a zero blur leaves a sharp
                    // shadow.
                    if (radius > 0)
                        shadowDrawable.getPaint().setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                    // The image and border are inset by the view insets so they sit inside the
                    // area the shadow occupies, while the shadow layer uses its own insets.
                    shadowInsets = ShadowHelper.insetsView(shadow, mBounds.minRootSide());
                    //Shadow insets
                    IntPadding shadowInsetsInner = ShadowHelper.insets(shadow, mBounds.minRootSide());
                    drawables.add(new InsetDrawable(shadowDrawable, shadowInsetsInner.getStart(), shadowInsetsInner.getTop(), shadowInsetsInner.getEnd(), shadowInsetsInner.getBottom()));
                }
                drawables.add(new InsetDrawable(drawable, shadowInsets.getStart(), shadowInsets.getTop(), shadowInsets.getEnd(), shadowInsets.getBottom()));
                if (data.getBorder() != null) {
                    Border border = data.getBorder();
                    // Radius 0 keeps the border's corners square to match the rectangular image.
                    ShapeDrawable borderShape = Utils.getBorderShape(0f, Color.parseColor(border.getColor()),
                            border.getOpacity(), Utils.getBorder(border.getWidth(), mBounds));
                    //because we have shadow that moves view we want to handle it and make inset
                    drawables.add(new InsetDrawable(borderShape, shadowInsets.getStart(), shadowInsets.getTop(), shadowInsets.getEnd(), shadowInsets.getBottom()));
                }
                setBackground(layerDrawable(drawables));
            }
        }
        setRotation(data.getRotationAngle());
        Utils.frameLayoutParams(mBounds.widthWithPadding(), mBounds.heightWithPadding(),
                mBounds.startWithPadding(), mBounds.topWithPadding(), this);
    }

    @Override
    public void setListener(ButtonListener listener) {
        mListener = listener;
    }

    /**
     * Stacks several {@link InsetDrawable} on top of each other.
     */
    private LayerDrawable layerDrawable(List<InsetDrawable> drawables) {
        // The InsetDrawables are unwrapped and their insets reapplied as layer insets, so list
        // order becomes drawing order with the first item at the bottom.
        Drawable[] layers = new Drawable[drawables.size()];
        for (int i = 0; i < drawables.size(); i++) {
            layers[i] = drawables.get(i).getDrawable();
        }
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        Rect padding = new Rect();
        for (int i = 0; i < drawables.size(); i++) {
            // getPadding writes the inset plus any padding of the wrapped drawable into the reused
            // rectangle and returns false when all are zero, in which case the layer gets no
            // inset.
            if (drawables.get(i).getPadding(padding)) {
                layerDrawable.setLayerInset(i, padding.left, padding.top, padding.right, padding.bottom);
            }
        }
        return layerDrawable;
    }

    @Override
    public View getView() {
        return this;
    }
}
