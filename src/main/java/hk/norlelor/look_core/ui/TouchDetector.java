/*
 * Counts releases inside the top-left 150 by 150 pixel square of the event coordinates; five of
 * them, each within 1.5 seconds of the one before, call onBackDoorAction and reset the count. A
 * press outside the square resets the count, and when a listener is set every event is also
 * reported through onOverlayTouch, with true for any release.
 */
package hk.norlelor.look_core.ui;

import android.view.MotionEvent;

/**
 * Fires a back door action after a series of quick taps in the top-left corner.
 */
public class TouchDetector {
    private final static long MAX_TOUCH_DELAY = 1500;
    private final static int TARGET_TOUCH_COUNT = 5;
    private final static float BACKDOOR_SIDE = 150f;
    private long mLastTouchTS;
    private int mTouchCount;
    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void dispatchTouchEvent(MotionEvent event) {
        long now = System.currentTimeMillis();
        boolean detach = false;
        switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!isLeftPoint(event)) {
                    this.set(0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (isLeftPoint(event)) {
                    // For releases at 0, 1000, 2000, 3000 and 4000 ms the count reaches 5 and
                    // fires; a gap over 1500 ms restarts it at 1.
                    if ((now - mLastTouchTS) > MAX_TOUCH_DELAY) {
                        this.set(1, now);
                    } else {
                        this.set(mTouchCount + 1, now);
                    }
                    if (isReady()) {
                        if (mListener != null) mListener.onBackDoorAction();
                    }
                }
                detach = true;
                break;
        }

        if (mListener != null) mListener.onOverlayTouch(detach);
    }

    private boolean isLeftPoint(MotionEvent event) {
        // Reads the pointer that changed in this event; the strict comparisons leave out the edges
        // at 0 and 150.
        int idx = event.getPointerId(event.getActionIndex());
        float x = event.getX(event.findPointerIndex(idx));
        float y = event.getY(event.findPointerIndex(idx));

        return x > 0 && x < BACKDOOR_SIDE && y > 0 && y < BACKDOOR_SIDE;
    }


    private void set(int count, long ts) {
        mTouchCount = count;
        mLastTouchTS = ts;
    }

    private boolean isReady() {
        if (mTouchCount == TARGET_TOUCH_COUNT) {
            // Resetting the timestamp to 0 also makes the next release count as 1.
            this.set(0, 0);
            return true;
        }

        return false;
    }

    public interface Listener {
        void onOverlayTouch(boolean detached);

        void onBackDoorAction();
    }
}
