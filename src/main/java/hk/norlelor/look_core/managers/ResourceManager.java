/*
 * Keeps the label data (logo path and color) read from Look, stores it in SharedPreferences and
 * notifies a listener when it changes. A manager built with false never loads, fetches or stores
 * anything, and its getters return null. The stored copy is loaded in the constructor, so the
 * getters have values before the first updateLabelData call.
 */
package hk.norlelor.look_core.managers;

import android.content.Context;
import android.content.SharedPreferences;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.data.LabelData;
import hk.norlelor.look_core.utils.GOUtils;

import look.Look;

public class ResourceManager {
    private static final String PREF_NAME = "label_data_prefs";
    private static final String KEY_PATH = "key_path";
    private static final String KEY_COLOR = "key_color";

    private volatile LabelData mLabelData;
    private Listener mListener;

    private final boolean mHandleLabel;

    public ResourceManager(boolean canHandleLabel) {
        mHandleLabel = canHandleLabel;
        if (canHandleLabel) {
            mLabelData = loadData();
        }
    }

    /**
     * Fetches the current data and saves and notifies only when it differs from the cached copy;
     * the listener is read into a local so the null check and the call use the same reference.
     */
    public void updateLabelData() {
        if (mHandleLabel) {
            LabelData data = GOUtils.convertGoLabelData(Look.getLabelData());

            if (!data.equals(mLabelData)) {
                mLabelData = data;
                saveData();
                Listener listener = mListener;
                if (listener != null) {
                    listener.updateData();
                }
            }
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public String getLogoPath() {
        if (mHandleLabel) {
            return mLabelData.mLogoPath;
        }
        return null;
    }

    public String getColor() {
        if (mHandleLabel) {
            return mLabelData.mColor;
        }
        return null;
    }

    public boolean shouldUse() {
        return mHandleLabel;
    }

    public interface Listener {
        void updateData();
    }

    /**
     * Missing keys give null fields, as on first run before anything has been saved.
     */
    private LabelData loadData() {
        LabelData data = new LabelData();
        SharedPreferences prefs = CoreApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        data.mLogoPath = prefs.getString(KEY_PATH, null);
        data.mColor = prefs.getString(KEY_COLOR, null);
        return data;
    }

    private void saveData() {
        final SharedPreferences.Editor editor = CoreApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PATH, mLabelData.mLogoPath);
        editor.putString(KEY_COLOR, mLabelData.mColor);
        editor.apply();
    }

    /**
     * Wipes only the stored copy; mLabelData keeps its values, so if Look then returns equal data,
     * updateLabelData saves nothing again.
     */
    public void clearData() {
        final SharedPreferences.Editor editor = CoreApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
}
