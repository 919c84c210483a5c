/*
 * Tracks the decor view's layout and reports two things to a Listener: new width and height as
 * Bounds when the view's size changes, and shown or hidden transitions of the soft keyboard,
 * inferred from the visible display frame. onResume registers it as a global layout listener and
 * onPause removes it. While the listener is null, changes are still tracked but not reported.
 */
package hk.norlelor.look_core.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import hk.norlelor.look_core.CoreApplication;

import look.ui.Bounds;

public class GlobalLayoutManager implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Listener {
        void onUpdateBounds(Bounds bounds);
        void onKeyboardChanged(boolean visible, int height);
    }

    private View        mRootView;
    private Listener    mListener;
    private Bounds      mBounds = new Bounds();

    private Rect        mVisibleRect = new Rect();
    private boolean     mKeyboardShown = false;

    public GlobalLayoutManager(View view) {
        mRootView = view;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void onResume() {

        final ViewTreeObserver observer = mRootView.getViewTreeObserver();
        // A dead observer cannot take listeners, so registration and removal are skipped rather
        // than letting the call throw.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(this);
        }
    }

    public void onPause() {

        final ViewTreeObserver observer = mRootView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
    }

    // On global layout (either bounds or keyboard)
    @Override
    public void onGlobalLayout() {

        // Work happens only when the visible frame has changed; the frame starts empty, so the
        // first real layout always passes this check.
        Rect previousRect = new Rect(mVisibleRect);
        mRootView.getWindowVisibleDisplayFrame(mVisibleRect);
        if (mVisibleRect.equals(previousRect)) {
            return;
        }

        // Get visible bounds
        int width = mRootView.getWidth();
        int height = mRootView.getHeight();

        // A zero size means the view is not laid out yet, so no bounds are reported.
        if (width != 0 && height != 0) {

            Bounds newBounds = new Bounds(width, height);

            if (!mBounds.equals(newBounds)) {

                mBounds = newBounds;

                if (mListener != null) {
                    mListener.onUpdateBounds(mBounds);
                }
            }
        }

        /**
         * Keyboard check
         */

        // Get display size
        final Point realSize = new Point();
        {
            final WindowManager wm = (WindowManager) CoreApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                display.getSize(realSize);
            } else {
                // No window manager available
                return;
            }
        }

        int fullHeight = realSize.y;
        // Keyboard height is the part of the display below the visible frame; for example, 1080
        // minus a bottom of 720 gives 360, which counts as shown. Only changes of the shown flag
        // are reported.
        int keybHeight = fullHeight - mVisibleRect.bottom;

        if (keybHeight > 0) {
            // Keyboard is visible
            if (!mKeyboardShown) {

                if (mListener != null) {
                    mListener.onKeyboardChanged(true, keybHeight);
                }

                mKeyboardShown = !mKeyboardShown;
            }
        } else {
            // Keyboard is hidden
            if (mKeyboardShown) {

                if (mListener != null) {
                    mListener.onKeyboardChanged(false, keybHeight);
                }

                mKeyboardShown = !mKeyboardShown;
            }
        }
    }
}
