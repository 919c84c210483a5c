package hk.norlelor.look_core.managers;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import hk.norlelor.look_core.R;
import look.data.memorycache.CacheConfig;
import look.ui.utils.ColorUtil;

/**
 * The white label of the player: its icon (downloaded by the library into the label folder) and colour,
 * and the views that show them.
 */
public class LabelManager {
    private static final String LABEL_ICON_FILE = "label_logo";

    public interface Listener {
        void onLabelDataUpdated();
    }

    private final boolean mUseLabelData;
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public LabelManager(boolean useLabelData) {
        mUseLabelData = useLabelData;
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /** The downloaded label icon, or null without label data or before it is downloaded. */
    public String getLabelIconPath() {
        if (!mUseLabelData) return null;
        File icon = new File(CacheConfig.INSTANCE.folderConfig().getLabelFolder() + LABEL_ICON_FILE);
        return icon.isFile() ? icon.getAbsolutePath() : null;
    }

    /** The label colour, or the app's accent colour without one. */
    public int getLabelColor(Context context) {
        String color = mUseLabelData ? ColorUtil.INSTANCE.getLabelColor() : null;
        if (color != null && !color.isEmpty()) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return ContextCompat.getColor(context, R.color.colorAccent);
    }

    /** Tells the views on the main thread. */
    public void onLabelDataUpdated() {
        mMainHandler.post(() -> {
            for (Listener listener : mListeners) listener.onLabelDataUpdated();
        });
    }
}
