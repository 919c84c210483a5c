/*
 * FrameLayout that holds one WebControlAdapter view per control in the current WebDataConfig. It
 * forwards the overlay bounds to every adapter and relays any control tap to its own listener.
 * updateData tears down and rebuilds all adapters whenever the control set changes, and destroy
 * feeds it a default config.
 */
package hk.norlelor.look_core.ui.components.web.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import hk.norlelor.look_core.data.WebControlData;
import hk.norlelor.look_core.data.WebDataConfig;

import java.util.ArrayList;
import java.util.List;

import look.ui.Bounds;

public class WebControlsOverlay extends FrameLayout implements WebControlAdapter.Listener {

    public interface Listener {
        void onWebControl(WebControlData data);
    }

    private List<WebControlAdapter> mAdapters = new ArrayList<>();
    private Bounds mBounds = new Bounds();
    private WebDataConfig mConfig;
    private Listener mListener;

    public WebControlsOverlay(Context context) {
        super(context);
        init(context);
    }

    public WebControlsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebControlsOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    public void updateBounds(Bounds bounds) {
        if (!bounds.equals(mBounds)) {
            mBounds = bounds;

            for (WebControlAdapter adapter : mAdapters)
                adapter.updateBounds(mBounds);
        }
    }

    /**
     * Skips the rebuild when both the use-controls flag and the control list match; the first call
     * always rebuilds because mConfig is still null.
     */
    public void updateData(WebDataConfig data) {
        if (mConfig != null && mConfig.mUseControls == data.mUseControls &&
                mConfig.mControls.equals(data.mControls))
            return;

        mConfig = data;

        // Old adapters are unhooked from their views and from this overlay before being dropped.
        for (WebControlAdapter adapter : mAdapters) {
            adapter.detachView();
            adapter.setListener(null);
        }
        mAdapters.clear();

        removeAllViews();

        if (mConfig.mUseControls) {
            for (WebControlData ctrlData : mConfig.mControls) {
                WebControlAdapter adapter = new WebControlAdapter(ctrlData);
                // Bounds are given before getView below, so the lazily built view starts with
                // them.
                adapter.updateBounds(mBounds);
                mAdapters.add(adapter);
            }
        }

        // When mUseControls is false the list is empty and the overlay ends up with no children.
        for (WebControlAdapter adapter : mAdapters) {
            addView(adapter.getView());
            adapter.attachView();
            adapter.setListener(this);
        }
    }

    public void destroy() {
        // Runs the usual teardown unless the default config already matches the current one, in
        // which case updateData returns early.
        updateData(new WebDataConfig());
        mListener = null;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void showBackControl(boolean show) {
        for (WebControlAdapter adapter : mAdapters) {
            if(WebControlData.TYPE.CTRL_BACK.equals(adapter.getType())){
                adapter.setVisibility(show);
            }
        }
    }

    @Override
    public void onControlAction(WebControlData data) {
        if (mListener != null)
            mListener.onWebControl(data);
    }
}
