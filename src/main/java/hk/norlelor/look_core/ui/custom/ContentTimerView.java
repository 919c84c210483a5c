/*
 * Shows a horizontal strip of three text views: the total content duration, a live countdown, and
 * a next-content control that forwards clicks to a Listener. start() first calls stop(), so at
 * most one CountDownTimer runs, then writes the duration and ticks the countdown once per second.
 * stop() cancels the timer and resets both readings to zero. Both use formatTime to turn
 * milliseconds into hours, minutes and seconds.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import hk.norlelor.look_core.R;

import java.util.concurrent.TimeUnit;

public class ContentTimerView extends LinearLayout {
    private static final String NEXT_CONTENT = "[ >> ]";
    private static final String FORMAT_DURATION = "[%02d:%02d:%02d]";
    private static final String FORMAT_COUNTDOWN = "%02d:%02d:%02d";

    public interface Listener {
        void onNextContent();
    }
    // UI
    private AppCompatTextView mDurationView;
    private AppCompatTextView mCountdownView;
    private AppCompatTextView mNextContentView;

    private Listener mListener;

    /**
     * Set only while a countdown runs; stop() clears it.
     */
    private CountDownTimer mTimer;

    public ContentTimerView(Context context) {
        super(context);
        init(context);
    }

    public ContentTimerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentTimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

        // getDimension returns pixels and setTextSize(float) takes sp, so dividing by density
        // converts between them: 24 px at density 2.0 becomes 12, which renders at 24 px under the
        // default font scale.
        float textSize = context.getResources().getDimension(R.dimen.d_content_timer_text_size) / context.getResources().getDisplayMetrics().density;
        int padding = (int) context.getResources().getDimension(R.dimen.d_content_timer_padding);

        // duration of content
        mDurationView = new AppCompatTextView(context);
        mDurationView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        mDurationView.setTextSize(textSize);
        mDurationView.setPadding(padding, padding, padding/2, padding);
        mDurationView.setText(formatTime(FORMAT_DURATION, 0));
        addView(mDurationView);

        // remaining time to the end of content
        mCountdownView = new AppCompatTextView(context);
        mCountdownView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        mCountdownView.setTextSize(textSize);
        mCountdownView.setPadding(padding/2, padding, padding/2, padding);
        mCountdownView.setText(formatTime(FORMAT_COUNTDOWN, 0));
        addView(mCountdownView);

        // go to the next content
        mNextContentView = new AppCompatTextView(context);
        mNextContentView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        mNextContentView.setTextSize(textSize);
        mNextContentView.setPadding(padding/2, padding, padding, padding);
        mNextContentView.setText(NEXT_CONTENT);
        mNextContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener, or after setListener(null), are ignored.
                if (mListener != null) {
                    mListener.onNextContent();
                }
            }
        });
        addView(mNextContentView);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void show(boolean show) {
        setVisibility(show?VISIBLE:GONE);
    }

    public void start(final long countdown, long duration) {
        // Cancelling first keeps an older timer from still writing to the countdown view.
        stop();

        mDurationView.setText(formatTime(FORMAT_DURATION, duration));

        // Counts down from countdown, not duration; the two values are independent.
        mTimer = new CountDownTimer(countdown, 1000) {

            public void onTick(long millisUntilFinished) {
                mCountdownView.setText(formatTime(FORMAT_COUNTDOWN, millisUntilFinished));
            }

            // Doing nothing here leaves the countdown showing the last tick's value until stop()
            // or start() resets it.
            public void onFinish() {
            }

        }.start();
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mDurationView.setText(formatTime(FORMAT_DURATION, 0));
        mCountdownView.setText(formatTime(FORMAT_COUNTDOWN, 0));
    }

    @NonNull
    private String formatTime(String format, long millisUntilFinished) {
        // Minutes and seconds are the remainders after whole hours and minutes: 3,725,000 ms gives
        // 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, printed as 01:02:05. Hours do not wrap at
        // 24, and %02d widens past two digits.
        return String.format(format,
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
        );
    }
}
