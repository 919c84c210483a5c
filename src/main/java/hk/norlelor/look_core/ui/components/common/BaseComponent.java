/*
 * Base view for content components. It inflates a shared frame with a progress view, a download
 * bar, a content timer and a container that subclasses fill with their own layout. updateData
 * stores the item, hides the download bar, calls the subclass update with false, and then restarts
 * or hides the timer. End, failure and touch events go up through Listener, and the timer runs
 * only when that listener enables it. Subclasses handle playback and call end or failed when their
 * item finishes.
 */
package hk.norlelor.look_core.ui.components.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.custom.ContentTimerView;
import hk.norlelor.look_core.ui.custom.DownloadBarView;
import hk.norlelor.look_core.ui.custom.ProgressView;

import java.util.Objects;

import look.model.ContentRole;
import look.model.ContentType;
import look.model.ui.PayloadDownloadStatus;
import look.model.ui.UIContentData;
import look.ui.Bounds;

public abstract class BaseComponent extends FrameLayout implements ContentTimerView.Listener {

    /**
     * Set by the owning adapter, e.g. AudioAdapter passes itself; while it is null, events are
     * dropped and the timer stays off.
     */
    protected Listener mListener;

    private DownloadBarView mDownloadBarView;
    private ContentTimerView mContentTimerView;
    private ProgressView mProgressView;

    protected FrameLayout mComponentContainer;
    /**
     * Default instance until updateBounds replaces it.
     */
    protected Bounds mBounds = new Bounds();
    protected UIContentData mData;

    /**
     * Set by failed and never cleared in this class.
     */
    protected boolean mDataFailed;

    public BaseComponent(Context context) {
        super(context);
        init(context);
    }

    public BaseComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this frame as parent, so the shared children sit directly in it;
        // subclasses inflate into mComponentContainer afterwards.
        Objects.requireNonNull(inflater).inflate(R.layout.component_base, this);
        mProgressView = findViewById(R.id.id_progress_view);
        mDownloadBarView = findViewById(R.id.id_download_bar);
        mContentTimerView = findViewById(R.id.id_content_timer_view);
        //container for the concrete component views (image, video, etc...)
        mComponentContainer = findViewById(R.id.id_component_container);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    protected void showProgressBar(boolean show) {
        showProgressBar(show, false);
    }

    /**
     * The transparent background applies only while the view is shown; hiding always resets it to
     * false.
     */
    protected void showProgressBar(boolean show, boolean transparentBackground) {
        mProgressView.setTransparentBackground(show && transparentBackground);
        mProgressView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showDownloadStatus(PayloadDownloadStatus pds) {
        // A null status or one that is not downloading hides the bar; updateData passes null to
        // hide it for each new item.
        if (pds != null && pds.isDownloading()) {
            mDownloadBarView.setVisibility(VISIBLE);
            mDownloadBarView.setPercent(pds.getProgress());
        } else {
            mDownloadBarView.setVisibility(GONE);
        }
    }

    public void updateBounds(Bounds ab) {
        mBounds = ab;
    }

    /**
     * Order matters: the data is stored before update runs, and the timer is set afterwards so its
     * length comes from the new item.
     */
    public void updateData(UIContentData vt) {
        mData = vt;

        // by default: hide download bar
        showDownloadStatus(null);

        //update content data
        update(false);
        //update content timer
        updateContentTimer();
    }

    public View getViewToRunOnUIThread() {
        return mComponentContainer;
    }

    public void attach() {
        mDownloadBarView.attach();
    }

    /**
     * true also stops and hides the content timer; false leaves it running.
     */
    public void detach(boolean destroyPlayer) {
        mDownloadBarView.detach();
        if (destroyPlayer) {
            hideContentTimer();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are reported only when data is present, but the event always reaches super.
        if (mData != null) {
            if (ContentRole.Action.equals(mData.getContentRole()) &&
                    (ContentType.HTML.equals(mData.getType()) || ContentType.Plugin.equals(mData.getType())
                            || ContentType.HTMLZIP.equals(mData.getType()))) {
                //if content is action and this is html content: restart the content timer on touch
                updateContentTimer();
            }
            //notify listener about interaction
            if (mListener != null) {
                mListener.onContentInteraction(System.currentTimeMillis());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updateContentTimer() {
        // A duration of 0 hides the timer. Example: duration 30 and skip 5 give a start of (30 - 5
        // + 1) * 1000 = 26000 and an end of 30000 ms.
        if (isTimerEnabled() && mData != null && mData.getDuration() != 0) {
            //model
            long startMSec = (mData.getDuration() - mData.getSkip() + 1) * 1000;
            long endMSec = mData.getDuration() * 1000;
            //ui timer view
            mContentTimerView.setListener(this);
            mContentTimerView.show(true);
            mContentTimerView.start(startMSec, endMSec);
        } else {
            hideContentTimer();
        }
    }

    private void hideContentTimer() {
        // Touches the timer view only while the listener enables the timer.
        if (isTimerEnabled()) {
            //ui timer view
            mContentTimerView.setListener(null);
            mContentTimerView.stop();
            mContentTimerView.show(false);
        }
    }

    private boolean isTimerEnabled() {
        boolean etcEnabled = false;
        if (mListener != null) {
            etcEnabled = mListener.isContentTimerEnabled();
        }

        return etcEnabled;
    }

    /**
     * Subclasses call this when playback finishes; BaseComponentAdapter forwards it as
     * onComponentEnd.
     */
    protected void end() {
        if (mListener != null) {
            mListener.onEnd();
        }
    }

    /**
     * restart true lets the adapter retry the same data; false reports the failure directly.
     */
    protected void failed(boolean restart) {
        mDataFailed = true;
        if (mListener != null) {
            mListener.onFailed(restart);
        }
    }

    /**
     * No-op by default for components that ignore keyboard changes.
     */
    public void handleKeyboard(boolean isOpened, int size) {
    }

    /**
     * false means this component did not consume the back key.
     */
    public boolean onBackKeyPressed() {
        return false;
    }

    //content timer asks to move on to the next content
    @Override
    public void onNextContent() {
        // Timer expiry ends the item the same way end does.
        if (mListener != null) {
            mListener.onEnd();
        }
    }

    //////////////////////////////////////////
    ////////////   Internal
    //////////////////////////////////////////

    protected abstract void update(boolean force);

    //////////////////////////////////////////
    ////////////   Listener
    //////////////////////////////////////////

    public interface Listener {

        /**
         * restart asks the listener to retry the item instead of giving it up.
         */
        void onFailed(boolean restart);
        void onEnd();

        void onContentInteraction(long when);
        boolean isContentTimerEnabled();
    }
}
