/*
 * Shows a white loading screen with the label icon file when it exists, or a bundled drawable
 * otherwise. show() makes the view and image visible and registers for label updates, whose
 * handler reposts setLogo to the UI thread; hide() and hideForPermissions() unregister.
 * showBlockedUI() uses a different fallback drawable and does not register.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.managers.LabelManager;

import java.io.File;
import java.util.Objects;

public class LoaderView extends FrameLayout implements LabelManager.Listener {
    private ImageView mImageView;

    public LoaderView(Context context) {
        super(context);
        init(context);
    }

    public LoaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inflater.inflate(R.layout.layout_loader_view, this);

        mImageView = findViewById(R.id.id_image_view);
        setLogo();

        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));

    }

    /**
     * Set logo from label data if it's exist
     */
    private void setLogo() {
        String labelIconPath = CoreApplication.getLabelManager().getLabelIconPath();
        // A null path and a missing file both fall back to loader_logo.
        if (labelIconPath != null) {
            File f = new File(labelIconPath);
            if (f.exists()) {
                mImageView.setImageURI(Uri.fromFile(f));
                return;
            }
        }
        mImageView.setImageResource(R.drawable.loader_logo);
    }

    public void show() {
        setVisibility(VISIBLE);
        mImageView.setVisibility(VISIBLE);

        CoreApplication.getLabelManager().addListener(this);
    }

    /**
     * Repeats setLogo's lookup but falls back to home_logo, and makes the view visible on either
     * path.
     */
    public void showBlockedUI() {
        String labelIconPath = CoreApplication.getLabelManager().getLabelIconPath();
        if (labelIconPath != null) {
            File f = new File(labelIconPath);
            if (f.exists()) {
                mImageView.setImageURI(Uri.fromFile(f));
                setVisibility(VISIBLE);
                return;
            }
        }
        mImageView.setImageResource(R.drawable.home_logo);
        setVisibility(VISIBLE);
    }

    public void hide() {
        CoreApplication.getLabelManager().removeListener(this);
        setVisibility(GONE);
    }

    /**
     * Hides only the image; the container and its white background stay visible.
     */
    public void hideForPermissions() {
        CoreApplication.getLabelManager().removeListener(this);
        mImageView.setVisibility(GONE);
    }

    /* Label Manager Update */

    @Override
    public void onLabelDataUpdated() {
        // View.post queues setLogo on the UI thread's message queue, so the image changes there
        // whatever thread LabelManager calls from.
        mImageView.post(this::setLogo);
    }
}
