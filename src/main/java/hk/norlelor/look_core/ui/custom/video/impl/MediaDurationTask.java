/*
 * Sleeps for the given milliseconds plus a 3000 ms margin on the AsyncTask thread pool, then
 * reports that padded length to its listener on the main thread. stop sets a flag and cancels with
 * interruption, so a sleep can end early and no callback is sent.
 */
package hk.norlelor.look_core.ui.custom.video.impl;

import android.os.AsyncTask;

public class MediaDurationTask extends AsyncTask<Void, Void, Void> {

  public interface Listener {
    void onDurationTaskEnd(long duration);
  }

  private final long mDuration;

  private volatile boolean mStopped;
  private Listener mListener;

  private final static long DURATION_EXTRA = 3000L;

  public MediaDurationTask(long duration){
    mDuration = duration + DURATION_EXTRA;
  }

  public void setListener(Listener listener) {
    mListener = listener;
  }

  public synchronized void stop() {
    mStopped = true;
    cancel(true);
  }

  public void executeAsync() {
    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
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
    }

    return null;
  }

  @Override
  protected synchronized void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    // stop and this method share the lock, so a stop that runs first always suppresses the
    // callback.
    if (!mStopped) {
      if (mListener != null) {
        mListener.onDurationTaskEnd(mDuration);
      }
    }
  }
}
