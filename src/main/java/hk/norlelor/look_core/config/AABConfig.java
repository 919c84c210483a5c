/*
 * Holds the settings for a list of buttons that each launch another Android app, with position,
 * size, image, idle timeout, return event and typed launch parameters. convertAndroidAppData turns
 * one button into AndroidAppData, resolving a launch intent from the package name and attaching
 * the parameters as extras. AABReceiver waits for the button's return event broadcast and then
 * asks the controller to check its UI. Listener is the callback through which a launch request is
 * handed on.
 */
package hk.norlelor.look_core.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.data.AndroidAppData;
import hk.norlelor.look_core.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AABConfig {
    public boolean mUseAAB;
    /**
     * Starts empty, so a config with no buttons iterates over nothing rather than over null.
     */
    public List<AAB> mButtons = new ArrayList<>();

    public static class AAB {
        public float mWidth;
        public float mHeight;
        public float mLeft;
        public float mTop;
        public String mImagePath;
        public boolean mUseImageSize;
        public String mAppPkg;
        public boolean mUseReturnEvent;
        public String mReturnEvent;
        public boolean mUseIdleTimeout;
        public int mIdleTimeoutSec;
        public List<AABParam> mParams;

        public AAB() {
            // The list starts empty so the parameter loop in convertAndroidAppData has something
            // to iterate unless the field is later set to null.
            mParams = new ArrayList<>();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AAB aab = (AAB) o;
            // Float.compare is used rather than ==, so NaN equals NaN while 0.0 and -0.0 differ,
            // which keeps equals consistent with the boxed values hashed below.
            return Float.compare(aab.mWidth, this.mWidth) == 0 &&
                    Float.compare(aab.mHeight, this.mHeight) == 0 &&
                    Float.compare(aab.mLeft, this.mLeft) == 0 &&
                    Float.compare(aab.mTop, this.mTop) == 0 &&
                    this.mUseImageSize == aab.mUseImageSize &&
                    this.mUseReturnEvent == aab.mUseReturnEvent &&
                    this.mUseIdleTimeout == aab.mUseIdleTimeout &&
                    this.mIdleTimeoutSec == aab.mIdleTimeoutSec &&
                    Objects.equals(this.mImagePath, aab.mImagePath) &&
                    Objects.equals(this.mAppPkg, aab.mAppPkg) &&
                    Objects.equals(this.mReturnEvent, aab.mReturnEvent) &&
                    Objects.equals(this.mParams, aab.mParams);
        }

        @Override
        public int hashCode() {
            // Hashes the same twelve fields that equals compares; both must change together when a
            // field is added.
            return Objects.hash(mWidth, mHeight, mLeft, mTop, mImagePath, mUseImageSize, mAppPkg, mUseReturnEvent, mReturnEvent, mUseIdleTimeout, mIdleTimeoutSec, mParams);
        }
    }

    public static class AABParam {
        /**
         * These tags are matched case-sensitively in convertAndroidAppData; a parameter with any
         * other type is skipped.
         */
        public static final String T_NUMBER = "number";
        public static final String T_STRING = "string";
        public static final String T_BOOL = "boolean";

        public String mType;
        public String mKey;
        public String mValue;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AABParam that = (AABParam) o;
            return Objects.equals(this.mType, that.mType) &&
                    Objects.equals(this.mKey, that.mKey) &&
                    Objects.equals(this.mValue, that.mValue);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mType, mKey, mValue);
        }
    }

    private static AndroidAppData convertAndroidAppData(AAB aab) {
        AndroidAppData data = new AndroidAppData();
        data.mAppName = aab.mAppPkg;
        data.mUseIdleTimeout = aab.mUseIdleTimeout;
        // Converts seconds to milliseconds, e.g. 30 becomes 30000; the int product overflows for
        // values above 2147483 seconds.
        data.mIdleTimeout = aab.mIdleTimeoutSec * 1000;
        data.mUseReturnEvent = aab.mUseReturnEvent;
        data.mReturnEvent = aab.mReturnEvent;

        // With no package name no intent lookup runs, and the parameter block below runs only when
        // a non-null intent was found.
        if (data.mAppName != null) {
            data.mAppIntent = Utils.getForeignAppIntent(CoreApplication.getContext(), data.mAppName);
        }

        if (data.mAppIntent != null) {
            Bundle bundle = new Bundle();

            for (AABParam param : aab.mParams) {
                // mType must be non-null, since a switch on a null String throws
                // NullPointerException.
                switch (param.mType) {
                    case AABParam.T_STRING: {
                        // For a null value String.valueOf yields the text "null" rather than a
                        // null extra.
                        String value = String.valueOf(param.mValue);
                        bundle.putString(param.mKey, value);
                    } break;

                    case AABParam.T_NUMBER: {
                        // Text such as "2.5" becomes 2.5; text that is not a number throws
                        // NumberFormatException and stops the conversion.
                        double value = Double.valueOf(param.mValue);
                        bundle.putDouble(param.mKey, value);

                        // Also put the number directly as an intent extra
                        data.mAppIntent.putExtra(param.mKey, value);
                    } break;

                    case AABParam.T_BOOL: {
                        // Only "true" in any letter case gives true; any other text, null
                        // included, gives false.
                        boolean value = Boolean.valueOf(param.mValue);
                        bundle.putBoolean(param.mKey, value);
                    } break;
                }
            }

            // Merges the bundle into the intent's extras, so number keys written directly above
            // receive the same double again.
            data.mAppIntent.putExtras(bundle);
        }

        return data;
    }

    public static class AABReceiver extends BroadcastReceiver {
        public AndroidAppData mData;
        public IntentFilter mIntentFilter;

        public AABReceiver(AndroidAppData data) {
            mData = data;
            mIntentFilter = new IntentFilter();
            // The filter holds the single return event action configured for the button.
            mIntentFilter.addAction(mData.mReturnEvent);
        }

        public void register(Context context) {
            context.registerReceiver(this, mIntentFilter);
        }

        public void unregister(Context context) {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a missing data object, intent or action before comparing.
            if (mData != null && intent != null && intent.getAction() != null) {
                // The comparison ignores letter case.
                if (intent.getAction().equalsIgnoreCase(mData.mReturnEvent)) {
                    // Return event from the launched app: let the controller check the UI
                    CoreApplication.getController().onCheckUIExistence();
                }
            }
        }
    }

    /**
     * Receives the converted data when a button's app is to be launched.
     */
    public interface Listener {
        void onLaunchAndroidApp(AndroidAppData data);
    }
}
