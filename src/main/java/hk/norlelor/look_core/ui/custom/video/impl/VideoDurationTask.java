/*
 * Runs a background timer for the given duration plus a three-second margin, then notifies a
 * listener unless stop() ran first.
 */
package hk.norlelor.look_core.ui.custom.video.impl;

import android.os.AsyncTask;

public class VideoDurationTask extends AsyncTask<Void, Void, Void> {

    private static final long DURATION_EXTRA = 3000L;

    interface Listener {
        void onDurationTaskEnd(long duration);
    }

    private final long mDuration;
    private Listener mListener;
    private volatile boolean mStopped;

    VideoDurationTask(long duration) {
        // For example, a duration of 10000 ms sleeps for 13000 ms, and 13000 is also what the
        // listener receives.
        this.mDuration = duration + DURATION_EXTRA;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    synchronized void stop() {
        mStopped = true;
        // cancel(true) interrupts the sleep. The flag also blocks the callback if the task
        // finished just before stop().
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Thread.sleep(mDuration);
        } catch (Exception e) {
            // interrupted by stop()
        }
        return null;
    }

    @Override
    protected synchronized void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (!mStopped && mListener != null) mListener.onDurationTaskEnd(mDuration);
    }
}
