/*
 * Downloads a PDF from a URL and renders it in a PDFView, with a close button placed relative to
 * the given bounds. onLoadPDF starts a RetrivePDFStream task on a thread pool and reports progress
 * through Listener. The task's stream comes back on the main thread and is handed to PDFView,
 * whose callbacks arrive here through loadComplete or onError. The PDF stays invisible until
 * loadComplete; stopLoading, the close button and any failure hide it and end progress. Only one
 * worker is tracked at a time, and a stopped worker closes its stream instead of showing it.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import hk.norlelor.look_core.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import look.ui.Bounds;

public class PdfSurfaceView extends FrameLayout implements OnLoadCompleteListener, OnErrorListener {

    /**
     * Close button offsets as percentages of the bounds: 76 percent of the width and 10 percent of
     * the height.
     */
    private static final int DEF_CLOSE_BTN_LEFT = 76;
    private static final int DEF_CLOSE_BTN_TOP = 10;

    /**
     * onComplete fires when the user closes the view or loading fails. onShowProgress(true) starts
     * each download, and onShowProgress(false) ends it on render or stop.
     */
    public interface Listener {
        void onComplete();

        void onShowProgress(boolean show);
    }

    private PDFView mView;
    private ImageView mCloseBtn;
    /**
     * Current download. It is null when idle, after stopLoading, or once its result has been
     * delivered.
     */
    private RetrivePDFStream mPDFWorker;

    private Listener mListener;

    public PdfSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public PdfSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PdfSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater li = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View root = li.inflate(R.layout.layout_pdf_surface_view, this);

        mView = root.findViewById(R.id.id_pdf_view);
        mCloseBtn = root.findViewById(R.id.id_pdf_close_btn);

        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stops any download before telling the listener, so a late result is
                // never rendered after onComplete.
                stopLoading();

                if (mListener != null)
                    mListener.onComplete();
            }
        });

        mCloseBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                // Pressing shrinks the button by 15 px each way and shifts it 7 px (15/2) right
                // and down. Release or cancel restores WRAP_CONTENT and shifts it back. Right and bottom
                // margins are set to 0 both times.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lp.width = v.getWidth() - HOVER_SIZE_VALUE;
                        lp.height = v.getHeight() - HOVER_SIZE_VALUE;

                        lp.setMargins(lp.leftMargin + HOVER_SIZE_VALUE/2, lp.topMargin + HOVER_SIZE_VALUE/2, 0, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                        lp.setMargins(lp.leftMargin - HOVER_SIZE_VALUE/2, lp.topMargin - HOVER_SIZE_VALUE/2, 0, 0);
                        break;
                }
                // Returning false lets the button's own touch handling run, so the click listener
                // still fires on release.
                v.setLayoutParams(lp);
                return false;
            }
        });

        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void updateBounds(Bounds bounds) {
        LayoutParams lp = (LayoutParams) mCloseBtn.getLayoutParams();
        // Multiplying before dividing keeps integer precision. For example, 1920x1080 bounds give
        // 76*1920/100 = 1459 px left and 10*1080/100 = 108 px top.
        lp.setMargins(DEF_CLOSE_BTN_LEFT * bounds.getSize().getWidth() / 100,
                DEF_CLOSE_BTN_TOP * bounds.getSize().getHeight() / 100,
                0,0);
        mCloseBtn.setLayoutParams(lp);
    }

    public void onLoadPDF(String URL) {
        // Any earlier download is stopped first, so its onShowProgress(false) arrives before the
        // true sent below.
        stopLoading();

        mPDFWorker = new RetrivePDFStream();
        mPDFWorker.executeAsync(URL);

        if (mListener != null)
            mListener.onShowProgress(true);
    }

    public void stopLoading() {
        if (mPDFWorker != null) {
            // stop only sets a flag. The network request keeps running, and its result is
            // discarded in onPostExecute.
            mPDFWorker.stop();
            mPDFWorker = null;
        }

        mView.setVisibility(INVISIBLE);

        if (mListener != null)
            mListener.onShowProgress(false);
    }

    @Override
    public void onError(Throwable t) {
        // Called by PDFView on a rendering error, and by the worker when the download produced no
        // stream. Both paths end with onComplete, the same as the close button.
        stopLoading();

        if (mListener != null)
            mListener.onComplete();
    }

    @Override
    public void loadComplete(int nbPages) {
        // stopLoading hid the view when this load began, so the document appears only once it is
        // rendered.
        mView.setVisibility(VISIBLE);

        if (mListener != null)
            mListener.onShowProgress(false);
    }

    private class RetrivePDFStream extends AsyncTask<String, Void, InputStream> {

        /**
         * Set by stop and read in onPostExecute, and both run on the main thread.
         */
        private volatile boolean mStopped;

        synchronized void stop() {
            mStopped = true;
        }

        public void executeAsync(String url) {
            // The shared thread pool lets this download run without waiting behind other
            // AsyncTasks on the default serial executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }

        /**
         * Returns null for any response other than 200 or any IOException, including a malformed
         * URL. A null result is reported as an error.
         */
        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                java.net.URL url = new URL(strings[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (IOException e) {
                return null;
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // A stopped worker has already been cleared or replaced in mPDFWorker, so only the
            // live one renders, reports errors and clears the field.
            if (!mStopped) {
                if (result != null) {
                    mView.fromStream(result)
                            .enableSwipe(true)
                            .enableAntialiasing(true)
                            .enableAnnotationRendering(true)
                            .onLoad(PdfSurfaceView.this)
                            .onError(PdfSurfaceView.this)
                            .load();
                } else {
                    onError(null);
                }
                mPDFWorker = null;
            } else if (result != null) {
                // The stream of a stopped download is closed here because nothing else holds it.
                try {
                    result.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Pixels by which the close button shrinks while pressed; the touch listener in init uses it.
     */
    private static final int HOVER_SIZE_VALUE = 15;
}
