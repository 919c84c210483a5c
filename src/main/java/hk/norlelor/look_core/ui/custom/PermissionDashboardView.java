/*
 * Shows a grid of special-access permissions for the user to pick from, with an optional tutorial
 * link, and resizes its parts to the current layout bounds. `init` inflates the layout and caches
 * the child views. `show` builds a fresh adapter and grid, restores the item position saved by
 * `onPause`, and moves focus into the list. `onUpdateBounds` stores new bounds and `update`
 * recomputes margins, sizes and fonts from the largest root side. `mBounds` is shared between
 * them: `show` hands it to each new adapter, and `update` pushes later changes to the adapter it
 * already has.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.GlobalLayoutManager;
import hk.norlelor.look_core.ui.UIUtils;
import hk.norlelor.look_core.utils.Utils;

import java.util.List;
import java.util.Objects;

import look.permission.SpecialAccessPermission;
import look.ui.Bounds;
import look.ui.FloatFontSize;
import look.ui.IntPadding;
import look.ui.IntViewSize;
import look.ui.utils.AlertsSizeUtil;
import look.ui.utils.PermissionsSizeUtil;

public class PermissionDashboardView extends FrameLayout implements GlobalLayoutManager.Listener {

	/**
	 * Receives the permission whose grid item was clicked; `show` passes it to the adapter as a
	 * method reference.
	 */
	public interface ItemListener {

		void onItemClicked(SpecialAccessPermission permission);
	}

	/**
	 * Starts unset, so `update` does nothing until `onUpdateBounds` supplies a value that differs
	 * from it.
	 */
	private Bounds mBounds = new Bounds();

	private ViewGroup mRootView;

	private ImageView mIcon;

	private TextView mTitle;

	private RecyclerView mRecyclerView;
	private LinearLayout mTutorialLink;
	private ImageView mTutorialIcon;
	private TextView mTutorialTitle;

	private PermissionDashboardAdapter mAdapter;

	/**
	 * Adapter position of the item focused at the last `onPause`, handed to the next adapter in
	 * `show`; 0 when nothing was saved.
	 */
	private int mPosition = 0;

	public PermissionDashboardView(Context context) {
		super(context);
		init(context);
	}

	public PermissionDashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PermissionDashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = Objects.requireNonNull(layoutInflater).inflate(R.layout.layout_permission_dashboard, this);

		mRootView = rootView.findViewById(R.id.id_dashboard_root);

		mIcon = rootView.findViewById(R.id.id_icon);

		mTitle = rootView.findViewById(R.id.id_title);

		mRecyclerView = rootView.findViewById(R.id.id_list);

		mTutorialLink = rootView.findViewById(R.id.id_tutorial_link);
		mTutorialIcon = rootView.findViewById(R.id.id_tutorial_icon);
		mTutorialTitle = rootView.findViewById(R.id.id_tutorial_title);
	}

	public void onPause() {
		int childPosition = mRecyclerView.getChildAdapterPosition(mRecyclerView.getFocusedChild());
		// `NO_POSITION`, returned for a child with no adapter position, is saved as 0 so the next
		// `show` starts at the first item.
		mPosition = (childPosition == RecyclerView.NO_POSITION) ? 0 : childPosition;
	}

	public void show(List<SpecialAccessPermission> permissions, boolean displayTutorial, ItemListener listener) {

		this.setVisibility(VISIBLE);

		// Up to three permissions use one column, more use two: 3 items give 1 column, 4 give 2,
		// and an empty list gives 1.
		int spanCount = permissions.size() > 3 ? 2 : 1;
		// A new adapter on every call, given the current bounds so its items match the last
		// `onUpdateBounds`; the method reference is bound here, so a null listener throws at this
		// line.
		mAdapter = new PermissionDashboardAdapter(permissions, mBounds, listener::onItemClicked);

		// Set before the adapter is attached so the restored position is known when items bind.
		mAdapter.setPosition(mPosition);
		mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), spanCount));

		mRecyclerView.setAdapter(mAdapter);
		// The list must be focusable for `requestFocus` to take effect, which puts key navigation
		// into the grid.
		mRecyclerView.setFocusable(true);
		mRecyclerView.requestFocus();

		// The link shows only when the tutorial is to be displayed.
		mTutorialLink.setVisibility(displayTutorial ? VISIBLE : GONE);
	}

	public void hide() {
		this.setVisibility(GONE);
	}

	@Override
	public void onUpdateBounds(Bounds bounds) {
		// Repeated equal bounds are ignored, so the layout work in `update` runs only on a real
		// change.
		if (!mBounds.equals(bounds)) {
			mBounds = bounds;
			update();
		}
	}

	@Override
	public void onKeyboardChanged(boolean isOpen, int height) {

	}

	/**
	 * Derives every margin, size and font from `maxRootSide`, so one number scales the whole
	 * dashboard.
	 */
	private void update() {

		if (!mBounds.isSet()) {
			return;
		}

		int maxRootSide = mBounds.maxRootSide();

		IntPadding padding = AlertsSizeUtil.INSTANCE.padding(maxRootSide);

		ViewGroup.LayoutParams rootLayoutParams = mRootView.getLayoutParams();
		// The cast needs the root's params to be `FrameLayout.LayoutParams`, as they are when the
		// root is a direct child of this `FrameLayout`.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayoutParams;
		// Only the side margins are set here, while the top and bottom margins stay as the layout
		// gives them.
		layoutParams.leftMargin = padding.getStart();
		layoutParams.rightMargin = padding.getEnd();

		mRootView.setLayoutParams(layoutParams);

		IntViewSize iconSize = AlertsSizeUtil.INSTANCE.iconSize(maxRootSide);
		ViewGroup.LayoutParams iconLayoutParams = mIcon.getLayoutParams();
		iconLayoutParams.width = iconSize.getWidth();
		iconLayoutParams.height = iconSize.getHeight();

		mIcon.setLayoutParams(iconLayoutParams);

		// One value serves both the title call and the list's top margin below.
		int bigMargin = AlertsSizeUtil.INSTANCE.elementVertMarginBig(maxRootSide);

		FloatFontSize fontSize = AlertsSizeUtil.INSTANCE.titleFontSize(maxRootSide);
		Utils.updateText(mTitle, fontSize, null, 0 , bigMargin,0,0);

		// This cast requires the list's parent to be a `LinearLayout`.
		LinearLayout.LayoutParams listLayoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
		listLayoutParams.topMargin = bigMargin;
		mRecyclerView.setLayoutParams(listLayoutParams);

		IntPadding tutorialLinkPadding = PermissionsSizeUtil.INSTANCE.tutorialPadding(maxRootSide);
		mTutorialLink.setPadding(
				tutorialLinkPadding.getStart(),
				tutorialLinkPadding.getTop(),
				tutorialLinkPadding.getEnd(),
				tutorialLinkPadding.getBottom()
				);

		LinearLayout.LayoutParams tutorialLayoutParams = (LinearLayout.LayoutParams) mTutorialLink.getLayoutParams();
		mTutorialLink.setLayoutParams(tutorialLayoutParams);

		int radiusBig = AlertsSizeUtil.INSTANCE.radiusBig(maxRootSide);
		int bkgClr = getResources().getColor(R.color.light_gray_2);
		mTutorialLink.setBackground(UIUtils.getBkgNoBorder(bkgClr, radiusBig));

		IntViewSize qrSize = PermissionsSizeUtil.INSTANCE.tutorialQrSize(maxRootSide);
		ViewGroup.LayoutParams tutorialIconParams = mTutorialIcon.getLayoutParams();
		tutorialIconParams.width = qrSize.getWidth();
		tutorialIconParams.height = qrSize.getHeight();
		mTutorialIcon.setLayoutParams(tutorialIconParams);

		FloatFontSize tutorialFontSize = PermissionsSizeUtil.INSTANCE.tutorialFontSize(maxRootSide);
		// The tutorial link's start padding is reused for its title, keeping the title's spacing
		// in step with the link's inset.
		Utils.updateText(mTutorialTitle, tutorialFontSize, null, tutorialLinkPadding.getStart(),0,0,0);

		// The adapter exists only after `show`; re-setting it makes the list rebind its items with
		// the new bounds.
		if (mAdapter != null) {
			mAdapter.onUpdateBounds(mBounds);
			mRecyclerView.setAdapter(mAdapter);
		}
	}
}
