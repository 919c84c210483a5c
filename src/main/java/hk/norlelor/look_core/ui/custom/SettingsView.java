/*
 * A panel of five buttons, each forwarding a click to one Listener method. The system and look
 * buttons share shouldShowSettings and differ only by its boolean argument. Each click reads
 * mListener when it happens, so the listener can be set, replaced or cleared at any time, and
 * clicks with no listener do nothing.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import hk.norlelor.look_core.R;

import java.util.Objects;

public class SettingsView extends FrameLayout {

    public interface Listener {
        /**
         * onlySystem is true from the system button and false from the look button.
         */
        void shouldShowSettings(boolean onlySystem);
        void shouldStop();
        void shouldRestart();
        void shouldSyncAll();
    }

    private Listener mListener;

    public SettingsView(Context context) {
        super(context);
        init(context);
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View rootView = inflater.inflate(R.layout.layout_settings_view, this);

        // The layout must contain all five button ids; a missing one makes findViewById return
        // null and setOnClickListener throw.
        Button button = rootView.findViewById(R.id.id_settings_system);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.shouldShowSettings(true);
                }
            }
        });

        // The button variable is reused; each click listener is already attached to the button
        // found before it.
        button = rootView.findViewById(R.id.id_settings_look);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.shouldShowSettings(false);
                }
            }
        });

        button = rootView.findViewById(R.id.id_settings_stop);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.shouldStop();
                }
            }
        });

        button = rootView.findViewById(R.id.id_settings_restart);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.shouldRestart();
                }
            }
        });

        button = rootView.findViewById(R.id.id_settings_sync);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.shouldSyncAll();
                }
            }
        });
    }

    /**
     * A null listener is accepted and makes every button a no-op.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

}
