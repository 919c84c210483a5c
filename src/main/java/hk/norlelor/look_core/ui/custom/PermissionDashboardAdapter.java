/*
 * Adapts a list of SpecialAccessPermission items to a RecyclerView grid, one card per permission.
 * Each card has a title, a description and either a setup button or a passed icon. Each holder
 * sizes its card once, at creation, from the adapter's bounds, and then receives text and state on
 * every bind. Taps and D-pad clicks on a card both reach ItemListener with that card's permission.
 * The adapter also keeps one focus position, and the holder bound to that position requests focus
 * whenever it is attached to the window.
 */
package hk.norlelor.look_core.ui.custom;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.UIUtils;
import hk.norlelor.look_core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import look.permission.SpecialAccessPermission;
import look.ui.Bounds;
import look.ui.FloatFontSize;
import look.ui.IntPadding;
import look.ui.IntViewSize;
import look.ui.utils.AlertsSizeUtil;
import look.ui.utils.PermissionsSizeUtil;

public class PermissionDashboardAdapter extends RecyclerView.Adapter<PermissionDashboardAdapter.PermissionItemHolder> {

    public interface ItemListener {
        void onItemClicked(SpecialAccessPermission item);
    }

    /**
     * Own copy of the caller's list, so later additions to or removals from that list do not reach
     * the adapter.
     */
    private final List<SpecialAccessPermission> mPermissions = new ArrayList<>();

    private final ItemListener mListener;

    /**
     * New holders take their paddings and fonts from these bounds, and getItemBackground reads
     * them on every bind. An update therefore reaches card backgrounds on the next bind, while
     * existing holders keep their other sizes.
     */
    private Bounds mBounds;

    /**
     * With the default of 0, the first card takes focus when it is attached.
     */
    private int mPosition = 0;

    public PermissionDashboardAdapter(List<SpecialAccessPermission> permissions, Bounds bounds, ItemListener listener) {
        mBounds = bounds;
        mPermissions.clear();
        mPermissions.addAll(permissions);
        mListener = listener;
    }

    // Position of the item that requests focus once it is attached to the window
    public void setPosition(int position) {
        // Nothing is rebound here, so the new position takes effect only when a holder bound to it
        // is next attached.
        mPosition = position;
    }

    public void onUpdateBounds(Bounds bounds) {
        // Only stores the bounds. No notify call follows, so visible cards change only when they
        // are rebound or recreated.
        if (!mBounds.equals(bounds))
            mBounds = bounds;
    }

    @Override
    public PermissionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_permission_dashboard_item, parent, false);
        return new PermissionItemHolder(item, mBounds);
    }

    @Override
    public void onBindViewHolder(PermissionItemHolder holder, int position) {
        SpecialAccessPermission presentator = mPermissions.get(position);
        holder.setData(presentator, position);
    }

    @Override
    public void onViewAttachedToWindow(PermissionItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        // holder.mPosition is the position from the holder's last bind, so a recycled holder
        // matches only its current item.
        if (holder.mPosition == mPosition)
            holder.mItemRoot.requestFocus();
    }

    @Override
    public int getItemCount() {
        return mPermissions.size();
    }

    public class PermissionItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View mItem;
        private final ViewGroup mItemRoot;
        private final TextView mTitleView;
        private final TextView mDescriptionView;
        private final TextView mBtn;
        private final ImageView mPassedIcon;

        private SpecialAccessPermission mPermission;

        /**
         * Adapter position from the last setData; the adapter compares it with its own focus
         * position.
         */
        private int mPosition;

        public PermissionItemHolder(View itemView, Bounds bounds) {
            super(itemView);

            mItem = itemView;
            mItemRoot = mItem.findViewById(R.id.id_item_root);
            mItemRoot.setOnClickListener(this);
            // ACTION_DOWN is consumed so the view keeps receiving the gesture, and ACTION_UP
            // becomes a click. Other actions return false and go to the view's own handling.
            mItemRoot.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                    default:
                        return false;
                }
                return true;
            });
            mTitleView = mItem.findViewById(R.id.id_item_title);
            mDescriptionView = mItem.findViewById(R.id.id_item_description);
            mBtn = mItem.findViewById(R.id.id_setup_btn);
            mPassedIcon = mItem.findViewById(R.id.id_passed_icon);

            // Without set bounds, the card keeps the sizes from its layout file. The side itself
            // is read from the adapter's bounds field.
            if (bounds.isSet()) {
                int side = mBounds.maxRootSide();

                int bigVMarg = AlertsSizeUtil.INSTANCE.elementVertMarginBig(side);

                IntPadding padding = PermissionsSizeUtil.INSTANCE.itemPadding(side);
                mItemRoot.setPadding(padding.getStart(), padding.getTop(), padding.getEnd(), padding.getBottom());
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) mItemRoot.getLayoutParams();
                lp.bottomMargin = bigVMarg;
                mItemRoot.setLayoutParams(lp);
                mItemRoot.setBackground(getItemBackground(false));

                FloatFontSize font = PermissionsSizeUtil.INSTANCE.itemBigFontSize(side);
                Utils.updateTextRL(mTitleView, font, null, 0, 0, 0, 0);

                font = PermissionsSizeUtil.INSTANCE.itemSmallFontSize(side);
                Utils.updateTextRL(mDescriptionView, font, null, 0, 0, 0, 0);

                font = PermissionsSizeUtil.INSTANCE.itemMedFontSize(side);
                IntPadding btnPadding = PermissionsSizeUtil.INSTANCE.itemBtnPadding(side);
                Utils.updateTextRL(mBtn, font, btnPadding, 0, 0, 0, 0);

                int radius = AlertsSizeUtil.INSTANCE.radiusSmall(side);
                int accColor = itemView.getContext().getResources().getColor(R.color.colorAccent);
                mBtn.setBackground(UIUtils.getBkgNoBorder(accColor, radius));

                IntViewSize iconSize = PermissionsSizeUtil.INSTANCE.itemPassedIconSize(side);
                ViewGroup.LayoutParams iconLp = mPassedIcon.getLayoutParams();
                iconLp.width = iconSize.getWidth();
                iconLp.height = iconSize.getHeight();
                mPassedIcon.setLayoutParams(iconLp);
            }
        }

        /**
         * Both branches set the button, the icon and the background, because a recycled holder may
         * still carry the other state from an earlier item.
         */
        public void setData(SpecialAccessPermission model, int position) {
            mPosition = position;
            mPermission = model;

            mTitleView.setText(mTitleView.getContext().getResources().getText(getTitleResId(model)));
            mDescriptionView.setText(mDescriptionView.getContext().getResources().getText(getDescriptionResId(model)));

            if (model.getEnabled()) {
                mBtn.setVisibility(View.GONE);
                mPassedIcon.setVisibility(View.VISIBLE);
                mItemRoot.setBackground(getItemBackground(true));
            } else {
                mBtn.setVisibility(View.VISIBLE);
                mPassedIcon.setVisibility(View.GONE);
                mItemRoot.setBackground(getItemBackground(false));
            }
        }

        @Override
        public void onClick(View v) {
            // Focus moves to the tapped card before the listener runs, so after a tap the focused
            // card is the clicked one.
            v.requestFocus();
            if (mListener != null)
                mListener.onItemClicked(mPermission);
        }

        /**
         * Maps the five listed permission kinds to title strings 1 to 5 in order; for example,
         * ENERGY_OPTIMIZATION maps to s_perm_item_title_2. Any other kind falls back to s_tmp.
         */
        private int getTitleResId(SpecialAccessPermission item) {
            switch (item.getPermission()) {

                case MANAGE_OVERLAY_PERMISSION:
                    return R.string.s_perm_item_title_1;
                case ENERGY_OPTIMIZATION:
                    return R.string.s_perm_item_title_2;
                case MANAGE_WRITE_SETTINGS:
                    return R.string.s_perm_item_title_3;
                case NOTIFICATION_POLICY_ACCESS:
                    return R.string.s_perm_item_title_4;
                case MANAGE_APP_ALL_FILES_ACCESS:
                    return R.string.s_perm_item_title_5;

                default:
                    return R.string.s_tmp;
            }
        }

        /**
         * Uses the same order as getTitleResId, so a card's title and description carry the same
         * index, and unlisted kinds again get s_tmp.
         */
        private int getDescriptionResId(SpecialAccessPermission item) {
            switch (item.getPermission()) {

                case MANAGE_OVERLAY_PERMISSION:
                    return R.string.s_perm_item_description_1;
                case ENERGY_OPTIMIZATION:
                    return R.string.s_perm_item_description_2;
                case MANAGE_WRITE_SETTINGS:
                    return R.string.s_perm_item_description_3;
                case NOTIFICATION_POLICY_ACCESS:
                    return R.string.s_perm_item_description_4;
                case MANAGE_APP_ALL_FILES_ACCESS:
                    return R.string.s_perm_item_description_5;

                default:
                    return R.string.s_tmp;
            }
        }

        /**
         * Radius and border are recomputed from the adapter's bounds on each call. For passed
         * cards, df is bordered with colorAccentTransparent and colorAccent, and nf is a
         * borderless colorAccentTransparent shape. For other cards, both are bordered and share
         * white, with colorAccent in df and light_gray_1 in nf. UIUtils.getBkgState combines each
         * pair.
         */
        private Drawable getItemBackground(boolean isPassed) {
            int side = mBounds.maxRootSide();

            int radius = AlertsSizeUtil.INSTANCE.radiusBig(side);
            int border = AlertsSizeUtil.INSTANCE.btnBorder(side);

            if (isPassed) {
                int btnColorFocusedBorder = mItem.getContext().getResources().getColor(R.color.colorAccentTransparent);
                int btnColorFocused = mItem.getContext().getResources().getColor(R.color.colorAccent);

                Drawable df = UIUtils.getBkgWithBorder(btnColorFocusedBorder, btnColorFocused, (float) border, (float) radius);
                Drawable nf = UIUtils.getBkgNoBorder(btnColorFocusedBorder, (float) radius);
                return UIUtils.getBkgState(df, nf);
            } else {
                int btnColorBorder = mItem.getContext().getResources().getColor(android.R.color.white);
                int btnColorFocusedBorder = mItem.getContext().getResources().getColor(R.color.light_gray_1);

                int btnColorFocused = mItem.getContext().getResources().getColor(R.color.colorAccent);

                Drawable df = UIUtils.getBkgWithBorder(btnColorBorder, btnColorFocused, (float) border, (float) radius);
                Drawable nf = UIUtils.getBkgWithBorder(btnColorBorder, btnColorFocusedBorder, (float) border, (float) radius);
                return UIUtils.getBkgState(df, nf);
            }
        }
    }
}
