/*
 * Shows a download-progress label on a white background, with text colour that follows the
 * LabelManager label colour. The colour is read at construction and again on each label update.
 * Updates arrive only between attach() and detach(), so each attach() should be matched by a
 * detach().
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.managers.LabelManager;

import java.util.Objects;

public class DownloadBarView extends FrameLayout implements LabelManager.Listener {
    private TextView mLabel;

    public DownloadBarView(Context context) {
        super(context);
        init(context);
    }

    public DownloadBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View rootView = inflater.inflate(R.layout.layout_download_bar_view, this);

        mLabel = rootView.findViewById(R.id.id_download_bar_label);

        updateColor();

        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
    }

    public void attach() {
        CoreApplication.getLabelManager().addListener(this);
    }

    public void detach() {
        CoreApplication.getLabelManager().removeListener(this);
    }

    public void setPercent(long percent) {
        // Zero shows the plain label; any other value, negative included, is formatted into the
        // percent string, so 42 passes 42 as the format argument.
        if (percent == 0l) {
            mLabel.setText(getResources().getString(R.string.s_download_bar_label));
        } else {
            mLabel.setText(String.format(getResources().getString(R.string.s_download_bar_label_percent), percent));
        }
    }

    private void updateColor() {
        int color = CoreApplication.getLabelManager().getLabelColor(getContext());
        mLabel.setTextColor(color);
    }

    /* LabelManager.Listener */

    @Override
    public void onLabelDataUpdated() {
        // Called directly rather than posted as in LoaderView, so it runs on whichever thread
        // LabelManager notifies from.
        updateColor();
    }
}
