/*
 * Shows a document as an image inside the component container. update() loads an image file from
 * the data's path or, for a home-role item with no path, a logo file from the resource manager or
 * the bundled home_logo drawable. Before any image is set, setupImageView maps mSettings.mMode to
 * a scale type and margins. When neither case succeeds, the background is made transparent and the
 * listener gets onFailed(false).
 */
package hk.norlelor.look_core.ui.components.pdf;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.data.CONTENT_ROLE;
import hk.norlelor.look_core.ui.components.common.BaseComponent;
import hk.norlelor.look_core.utils.Utils;

import java.io.File;
import java.util.Objects;

public class PDFComponent extends BaseComponent {

    /**
     * Margin in pixels, applied to all four sides only in LOGO mode.
     */
    private static final int DEFAULT_LOGO_MARGIN = 100;

    private ImageView mImageView;

    public PDFComponent(Context context) {
        super(context);
        init(context);
    }

    public PDFComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PDFComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflates into mComponentContainer, which comes from BaseComponent, so init runs only
        // after the super constructor in each constructor.
        inflater.inflate(R.layout.component_image, mComponentContainer);
        mImageView = findViewById(R.id.id_image_view);
    }

    @Override
    protected void update(boolean force) {
        if (mData != null) {
            // Starts as failed; only the two success branches clear it.
            boolean failed = true;
            if (mData.mPath != null) {
                File imgFile = new File(mData.mPath);
                // A non-null path whose file is missing counts as a failure, even for a home-role
                // item, because the home branch is reached only when the path is null.
                if (imgFile.exists()) {
                    setupImageView();
                    setBackgroundColor(Color.TRANSPARENT);
                    // mBounds is passed along so Utils.setImageUri can size the loaded image.
                    Utils.setImageUri(Utils.getUriForFile(imgFile), mImageView, mBounds);
                    failed = false;
                }
            } else if (CONTENT_ROLE.HOME.equals(mData.mRole)) {
                setupImageView();
                setBackgroundColor(Color.WHITE);
                String logoPath = CoreApplication.getResourceManager().getLogoPath();
                // The bundled home_logo drawable is used both when no logo path is set and when
                // the path points to a missing file.
                if (logoPath != null) {
                    File logoFile = new File(logoPath);
                    if (logoFile.exists()) {
                        mImageView.setImageURI(Uri.fromFile(logoFile));
                    } else {
                        mImageView.setImageResource(R.drawable.home_logo);
                    }
                } else {
                    mImageView.setImageResource(R.drawable.home_logo);
                }
                failed = false;
            }

            if (failed) {
                setBackgroundColor(Color.TRANSPARENT);
                if (mListener != null) {
                    mListener.onFailed(false);
                }
            }
        }
    }

    private void setupImageView() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        // LOGO is the only mode with nonzero margins; the other modes reset margins to zero so an
        // earlier LOGO layout does not persist. A mode not listed here leaves the scale type and
        // margins as they were.
        switch (mSettings.mMode) {
            case FITS:
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                params.setMargins(0, 0, 0, 0);
                break;
            case STRETCH:
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                params.setMargins(0, 0, 0, 0);
                break;
            case FILL:
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                params.setMargins(0, 0, 0, 0);
                break;
            case LOGO:
                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                params.setMargins(DEFAULT_LOGO_MARGIN, DEFAULT_LOGO_MARGIN, DEFAULT_LOGO_MARGIN, DEFAULT_LOGO_MARGIN);
                break;
        }
    }

}
