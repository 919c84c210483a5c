/*
 * Image view that shows a logo file from disk, sized and placed by the bounds it was last given.
 * updateData loads the image only when the path is set and the file exists. It applies layout
 * params and rotation from the current bounds in every case.
 */
package hk.norlelor.look_core.ui.widgets.logo.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import hk.norlelor.look_core.ui.widgets.logo.LogoView;
import hk.norlelor.look_core.utils.Utils;

import java.io.File;

import look.model.ui.UIWidgetLogo;
import look.ui.Bounds;
import look.ui.IntSize;

public class PlainLogoView extends AppCompatImageView implements LogoView {

    private Bounds mBounds = new Bounds();

    public PlainLogoView(Context context) {
        super(context);
    }

    public PlainLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlainLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateBounds(Bounds bounds) {
        this.mBounds = bounds;
    }

    @Override
    public void updateData(UIWidgetLogo data) {
        if (data.getImagePath() != null) {
            File file = new File(data.getImagePath());
            if (file.exists()) {
                // When the widget asks for the image's own size, only the header is decoded
                // (inJustDecodeBounds) to read width and height cheaply. The existing start and
                // top offsets are kept.
                if (data.getUseImageSize()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    mBounds.setSize(new IntSize(options.outWidth, options.outHeight, mBounds.getSize().getStart(), mBounds.getSize().getTop()));
                }
                Utils.setImageUri(Utils.getUriForFile(file), this, mBounds);
                // FIT_XY stretches the image to fill the bounds without keeping its aspect ratio.
                setScaleType(ImageView.ScaleType.FIT_XY);
                setImageAlpha(data.getTransparency());
            }
        }

        // Width and height come from the bounds, and the offset is applied as left and top
        // margins, which places the view inside a FrameLayout parent.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBounds.getSize().getWidth(), mBounds.getSize().getHeight());
        lp.setMargins(mBounds.getSize().getStart(), mBounds.getSize().getTop(), 0, 0);
        this.setLayoutParams(lp);
        this.setRotation(data.getRotationAngle());
    }

    @Override
    public View getView() {
        return this;
    }
}
