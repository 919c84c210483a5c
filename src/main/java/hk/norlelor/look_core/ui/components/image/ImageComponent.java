/*
 * Shows either a content image file or a fallback logo in an ImageView that is inflated into the
 * component container. When content data is present, update applies the image settings (background
 * colour, alpha and scale mode) and then loads the file scaled to the component bounds. If the
 * file is missing, the background turns transparent and the listener is told the load failed. With
 * no data, it uses a white background and centred scaling with fixed margins, and shows the label
 * icon file, falling back to the bundled home_logo when that path is null or the file is absent.
 */
package hk.norlelor.look_core.ui.components.image;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.components.common.BaseComponent;
import hk.norlelor.look_core.utils.Utils;

import java.io.File;
import java.util.Objects;

import look.model.ContentSettings;
import look.model.ContentSettingsImage;

public class ImageComponent extends BaseComponent {
    //region Variables
    private static final int DEFAULT_LOGO_MARGIN = 100;
    private ImageView mImageView;
    //endregion

    //region Constructors
    public ImageComponent(Context context) {
        super(context);
        init(context);
    }

    public ImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into mComponentContainer attaches the layout there, which is what lets
        // findViewById find the image view next; requireNonNull throws if the inflater service is
        // unavailable.
        Objects.requireNonNull(inflater).inflate(R.layout.component_image, mComponentContainer);

        mImageView = findViewById(R.id.id_image_view);
    }
    //endregion

    //region BaseComponent Overrides

    @Override
    protected void update(boolean forceUpdate) {
        if (mData != null) {
            boolean updateFailed = true;

            File file = new File(mData.getPath());
            if (file.exists()) {
                updateFailed = false;
                setupImageView(mData.getSettings());
                Utils.setImageUri(Utils.getUriForFile(file), mImageView, mBounds);
            }

            // Reached only when the data file does not exist; the settings were never applied, so
            // the background is forced transparent instead of keeping an earlier colour.
            if (updateFailed) {
                setBackgroundColor(Color.TRANSPARENT);
                if (mListener != null) {
                    mListener.onFailed(false);
                }
            }
        } else {
            setupImageView(null);

            String logoPath = CoreApplication.getLabelManager().getLabelIconPath();
            if (logoPath != null) {
                File file = new File(logoPath);
                if (file.exists()) {
                    mImageView.setImageURI(Uri.fromFile(file));
                } else {
                    mImageView.setImageResource(R.drawable.home_logo);
                }
            } else {
                mImageView.setImageResource(R.drawable.home_logo);
            }
        }
    }
    //endregion

    //region Private helpers

    private void setupImageView(ContentSettings settings) {
        // The cast relies on the image view's parent being a FrameLayout; margins are changed on
        // the existing params object.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        if (settings == null) {
            setBackgroundColor(Color.WHITE);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            params.setMargins(DEFAULT_LOGO_MARGIN, DEFAULT_LOGO_MARGIN, DEFAULT_LOGO_MARGIN, DEFAULT_LOGO_MARGIN);
        } else {
            ContentSettingsImage settingsImage = (ContentSettingsImage) settings;
            setBackgroundColor(Color.parseColor(settingsImage.getBgColor()));
            // Drawable alpha ranges from 0 to 255, so a transparency value of 128 shows the colour
            // at roughly half opacity.
            getBackground().setAlpha(settingsImage.getBgTransparency());
            switch (settingsImage.getMode()) {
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
                // Any other mode leaves the previous scale type and margins in place, for example
                // the 100 pixel logo margins from an earlier no-data update.
                default:
                    break;
            }
        }
    }

    //endregion
}
