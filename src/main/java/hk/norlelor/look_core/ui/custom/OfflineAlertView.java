/*
 * Shows a full-size white alert with an icon, a title and a description, inflated from
 * layout_offline_alert_view straight into this frame. Every size comes from AlertsSizeUtil and
 * depends on one number, the width of the bounds passed to updateBounds. Until updateBounds is
 * called with bounds that differ from the stored ones, the children keep the sizes from the layout
 * file.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.norlelor.look_core.R;
import hk.norlelor.look_core.utils.Utils;

import java.util.Objects;

import look.ui.Bounds;
import look.ui.FloatFontSize;
import look.ui.IntPadding;
import look.ui.IntViewSize;
import look.ui.utils.AlertsSizeUtil;

public class OfflineAlertView extends FrameLayout {

    private ViewGroup mRootView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDescription;

    /**
     * Last applied bounds. It starts as a default Bounds, so an update equal to that default
     * leaves the layout untouched.
     */
    private Bounds mBounds = new Bounds();

    public OfflineAlertView(Context context) {
        super(context);
        init(context);
    }

    public OfflineAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OfflineAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as root attaches the layout to this frame and returns the frame itself,
     * so the lookups below search the inflated children.
     */
    private void init(Context context) {
        LayoutInflater li = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = li.inflate(R.layout.layout_offline_alert_view, this);

        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));

        mRootView = view.findViewById(R.id.id_popup_root);
        mIcon = view.findViewById(R.id.id_popup_icon);
        mTitle = view.findViewById(R.id.id_popup_title);
        mDescription = view.findViewById(R.id.id_popup_body);
    }

    /**
     * Restyles only when the bounds differ from the stored ones, so repeated calls with the same
     * bounds cost nothing. bounds must be non-null because equals is called on it. Only the width
     * feeds the sizes, so a change in height alone stores new bounds but yields the same sizes.
     */
    public void updateBounds(Bounds bounds) {
        if (!bounds.equals(mBounds)) {
            mBounds = bounds;

            int side = bounds.getSize().getWidth();

            // root and margins
            IntPadding padding = AlertsSizeUtil.INSTANCE.padding(side);
            FrameLayout.LayoutParams flp = (LayoutParams) mRootView.getLayoutParams();
            flp.leftMargin = padding.getStart();
            flp.topMargin = padding.getTop();
            flp.rightMargin = padding.getEnd();
            flp.bottomMargin = padding.getBottom();
            mRootView.setLayoutParams(flp);

            // icon
            IntViewSize iconSize = AlertsSizeUtil.INSTANCE.iconSize(side);
            ViewGroup.LayoutParams iconFlp = mIcon.getLayoutParams();
            iconFlp.width = iconSize.getWidth();
            iconFlp.height = iconSize.getHeight();
            mIcon.setLayoutParams(iconFlp);

            // The title takes the big vertical margin and the description the small one, each
            // passed in the same argument slot of Utils.updateText.
            int bigMarg = AlertsSizeUtil.INSTANCE.elementVertMarginBig(side);
            int sMarg = AlertsSizeUtil.INSTANCE.elementVertMarginSmall(side);

            // title
            FloatFontSize fontSize = AlertsSizeUtil.INSTANCE.titleFontSize(side);
            Utils.updateText(mTitle, fontSize, null, 0, bigMarg, 0, 0);

            // description
            fontSize = AlertsSizeUtil.INSTANCE.descriptionFontSize(side);
            Utils.updateText(mDescription, fontSize, null, 0, sMarg, 0, 0);
        }
    }
}
