package hk.norlelor.look_core.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work in the background between a step on the caller's thread and one on the main thread, as its
 * listener says; once stopped, no step of its listener runs any more.
 */
public class StoppableTask<P, R> {

    public interface Listener<P, R> {
        void onPreExecute();

        R doInBackground(P... params);

        void onPostExecute(R result);
    }

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Listener<P, R> mListener;
    private volatile boolean mStopped;

    public void setListener(Listener<P, R> listener) {
        mListener = listener;
    }

    public void stop() {
        mStopped = true;
    }

    /** Runs without parameters (the listener gets none). */
    @SuppressWarnings("unchecked")
    public void executeAsync() {
        execute((P[]) null);
    }

    @SafeVarargs
    public final void execute(P... params) {
        Listener<P, R> pre = mListener;
        if (mStopped || pre == null) return;
        pre.onPreExecute();
        sExecutor.execute(() -> {
            Listener<P, R> work = mListener;
            if (mStopped || work == null) return;
            R result = work.doInBackground(params);
            mMainHandler.post(() -> {
                Listener<P, R> post = mListener;
                if (!mStopped && post != null) post.onPostExecute(result);
            });
        });
    }
}
