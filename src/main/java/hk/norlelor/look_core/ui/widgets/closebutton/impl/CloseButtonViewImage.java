/*
 * Shows a close button as an image read from the model's file path, placed in a FrameLayout parent
 * by size and margins from the stored bounds. updateBounds must run before updateData. updateData
 * loads the image, may replace the bounds size with the image's pixel size, and then sets layout,
 * rotation, a press-shrink touch effect and a click handler. The listener is set on its own
 * through setListener, so clicks before that do nothing.
 */
package hk.norlelor.look_core.ui.widgets.closebutton.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import hk.norlelor.look_core.ui.widgets.closebutton.CloseButtonView;
import hk.norlelor.look_core.ui.widgets.common.ButtonListener;
import hk.norlelor.look_core.utils.Utils;

import java.io.File;

import look.model.ui.UIWidgetCloseButton;
import look.ui.Bounds;
import look.ui.IntSize;

public class CloseButtonViewImage extends AppCompatImageView implements CloseButtonView {

    /**
     * Default bounds until updateBounds; setImage may set its size, and that is the same object
     * the caller passed in.
     */
    private Bounds mBounds = new Bounds();
    private ButtonListener mListener;


    public CloseButtonViewImage(Context context) {
        super(context);
    }

    public CloseButtonViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseButtonViewImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateBounds(Bounds bounds) {
        mBounds = bounds;
    }

    @Override
    public void updateData(UIWidgetCloseButton data) {
        setImage(data);

        // Laid out after setImage so a size taken from the image file applies.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBounds.getSize().getWidth(), mBounds.getSize().getHeight());
        lp.setMargins(mBounds.getSize().getStart(), mBounds.getSize().getTop(), 0, 0);
        setLayoutParams(lp);
        setRotation(data.getRotationAngle());

        setTouchTransform();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onButtonAction();
                }
            }
        });
    }

    private void setTouchTransform() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pressing shrinks the button by 4 px and shifts it 2 px so it shrinks about its
                // centre; release or cancel undoes this.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Other actions such as moves leave the params unchanged and only apply them
                // again.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press takes 4 px off width and height and moves the margins 2 px, so
                        // the button shrinks about its centre; release or cancel reverses this
                        // exactly.
                        lp.width = lp.width - 4;
                        lp.height = lp.height - 4;
                        lp.setMargins(lp.leftMargin + 2, lp.topMargin + 2, 0, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lp.width = lp.width + 4;
                        lp.height = lp.height + 4;
                        lp.setMargins(lp.leftMargin - 2, lp.topMargin - 2, 0, 0);
                        break;
                }
                view.setLayoutParams(lp);
                // Returning false leaves the event unconsumed, so the click listener still gets
                // the tap.
                return false;
            }
        });
    }

    private void setImage(UIWidgetCloseButton data) {
        // With a null path or a missing file nothing is loaded, and the view keeps whatever image
        // it already had.
        if (data.getImagePath() != null) {
            File file = new File(data.getImagePath());
            if (file.exists()) {
                if (data.getUseImageSize()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without building a bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    // Keeps the start and top position and takes width and height from the file;
                    // e.g. a 64x48 image gives a 64x48 button.
                    mBounds.setSize(new IntSize(options.outWidth, options.outHeight, mBounds.getSize().getStart(), mBounds.getSize().getTop()));
                }
                Uri uri = Utils.getUriForFile(file);
                Utils.setImageUri(uri, this, mBounds);
                // FIT_XY stretches the image to the view's full size, ignoring the aspect ratio.
                setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    public void setListener(ButtonListener listener) {
        mListener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

}
