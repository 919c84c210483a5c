/*
 * Drives a multi-step permission flow for an activity: five runtime permissions first, then three
 * special accesses (drawing overlays, writing system settings, notification policy access) that
 * are granted on system settings screens. The caller polls getPermissionState, calls
 * checkAppPermissions to launch the next pending request, and forwards runtime grant results to
 * handleRequestPermissionResult. Between these calls the flow is carried by the private
 * LOCAL_STATE in mState, the two pending lists and mCurrentExtraCheck. The checks also record
 * whether each special access is held, which the Permissions getters report.
 */
package hk.norlelor.look_core.managers;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.data.PERMISSION_STATE;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PermissionManager implements Permissions {
    private static final String TAG = PermissionManager.class.getSimpleName();
    private static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Runtime permissions to check and request, in this order; filled once in the static block.
     */
    private static final List<String> mPermissions = new ArrayList<>(5);

    /**
     * Settings screens for the three special accesses, built once in the static block and reused
     * for every launch and every check of whether a screen can be opened.
     */
    private static final Intent mSettingsIntent;
    private static final Intent mNotificationIntent;
    private static final Intent mOverlayIntent;

    /**
     * Request code passed to ActivityCompat.requestPermissions; handleRequestPermissionResult does
     * not check it, so the caller must route only this request's results there.
     */
    public static final int LOOK_PERMISSION_REQUEST = 1010;

    /**
     * Position in the flow; SUCCEED and FAILED are reported once by getPermissionState and then
     * fall back to NONE.
     */
    private volatile LOCAL_STATE mState = LOCAL_STATE.NONE;
    /**
     * Runtime permissions found denied by the last scan and waiting to be requested; emptied as
     * soon as the request is sent.
     */
    private final List<String> mSelfToRequest = new ArrayList<>();
    /**
     * Special access whose settings screen was last opened; getPermissionState re-checks this one
     * when polled in EXTRA_CHECK.
     */
    private volatile EXTRA_CHECK mCurrentExtraCheck = EXTRA_CHECK.NONE;
    /**
     * Special accesses still missing, in the order OVERLAY, SETTINGS, NOTIFICATIONS; the head is
     * the next one to request.
     */
    private final List<EXTRA_CHECK> mExtraToRequest = new ArrayList<>();

    /**
     * Set by checkExtraPermission and returned by the Permissions getters; false until the first
     * check runs.
     */
    private volatile boolean mHasSettingsPermission;
    private volatile boolean mHasNotificationPermission;
    private volatile boolean mHasOverlayPermissions;

    /**
     * Reports the flow's result and advances it. In NONE it re-scans all permissions, returning
     * SUCCEED if nothing is missing and NONE otherwise, which tells the caller to start requests
     * through checkAppPermissions.
     */
    public PERMISSION_STATE getPermissionState(Activity activity) {
        PERMISSION_STATE result = PERMISSION_STATE.NONE;

        switch (mState) {
            case NONE:
                // The non-short-circuit & runs both checks, so both pending lists are filled even
                // when a runtime permission is missing.
                if (checkSelfPermissions(activity) & checkExtraPermissions()) {
                    result = PERMISSION_STATE.SUCCEED;
                }
                break;

            case SUCCEED:
                result = PERMISSION_STATE.SUCCEED;
                mState = LOCAL_STATE.NONE;
                break;

            case FAILED:
                result = PERMISSION_STATE.FAILED;
                mState = LOCAL_STATE.NONE;
                break;

            // Stays here until handleRequestPermissionResult records the outcome of the grant
            // dialog.
            case SELF_CHECK:
                result = PERMISSION_STATE.IN_PROGRESS;
                break;

            case EXTRA_CHECK:

                // After a return from a settings screen, the current access is checked again; if
                // it is still missing, the whole flow fails at once and is reset.
                switch (mCurrentExtraCheck) {
                    case NONE:
                        result = PERMISSION_STATE.IN_PROGRESS;
                        break;

                    case SETTINGS:
                        if (!checkExtraPermission(EXTRA_CHECK.SETTINGS)) {
                            result = PERMISSION_STATE.FAILED;
                            mState = LOCAL_STATE.NONE;
                            mCurrentExtraCheck = EXTRA_CHECK.NONE;
                        }
                        break;

                    case NOTIFICATIONS:
                        if (!checkExtraPermission(EXTRA_CHECK.NOTIFICATIONS)) {
                            result = PERMISSION_STATE.FAILED;
                            mState = LOCAL_STATE.NONE;
                            mCurrentExtraCheck = EXTRA_CHECK.NONE;
                        }
                        break;

                    case OVERLAY:
                        if (!checkExtraPermission(EXTRA_CHECK.OVERLAY)) {
                            result = PERMISSION_STATE.FAILED;
                            mState = LOCAL_STATE.NONE;
                            mCurrentExtraCheck = EXTRA_CHECK.NONE;
                        }
                        break;
                }

                // Example: with pending [OVERLAY, NOTIFICATIONS] and OVERLAY now granted, OVERLAY
                // is removed, NOTIFICATIONS becomes current and IN_PROGRESS is returned; the
                // caller's next checkAppPermissions opens its screen, and once it is granted the
                // empty list yields SUCCEED.
                if (!EXTRA_CHECK.NONE.equals(mCurrentExtraCheck) && !PERMISSION_STATE.FAILED.equals(result)) {
                    mExtraToRequest.remove(mCurrentExtraCheck);
                    if (mExtraToRequest.size() == 0) {
                        result = PERMISSION_STATE.SUCCEED;
                        mState = LOCAL_STATE.NONE;
                        mCurrentExtraCheck = EXTRA_CHECK.NONE;
                    } else {
                        result = PERMISSION_STATE.IN_PROGRESS;
                        mCurrentExtraCheck = mExtraToRequest.get(0);
                    }
                }

                break;
        }

        TLog.d(TAG, "getPermissionState() -> state = " + result);
        return result;
    }

    /**
     * Launches the next pending request: the runtime dialog if any runtime permission is pending,
     * otherwise the settings screen of the current special access, taking the list head when none
     * is current. Does nothing in SELF_CHECK, SUCCEED or FAILED.
     */
    public void checkAppPermissions(Activity activity) {
        switch (mState) {
            case NONE:
            case EXTRA_CHECK:
                if (mSelfToRequest.size() > 0) {
                    requestSelfPermissions(activity);
                } else {
                    if (EXTRA_CHECK.NONE.equals(mCurrentExtraCheck) && mExtraToRequest.size() > 0) {
                        mCurrentExtraCheck = mExtraToRequest.get(0);
                    }
                    requestExtraPermission();
                }
                break;
        }
    }

    /**
     * Resets a finished flow that getPermissionState has not yet read; a flow still in progress is
     * left untouched.
     */
    public void clearPermissionState() {
        if (LOCAL_STATE.SUCCEED.equals(mState) || LOCAL_STATE.FAILED.equals(mState)) {
            mState = LOCAL_STATE.NONE;
            mSelfToRequest.clear();
            mExtraToRequest.clear();
        }
    }

    /**
     * Acts only while a runtime request is pending. Any denial fails the whole flow. An empty
     * array, from an interrupted request, fails it too.
     */
    public void handleRequestPermissionResult(int[] grantResults) {
        if (LOCAL_STATE.SELF_CHECK.equals(mState)) {
            boolean hasSelf = grantResults.length > 0;

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasSelf = false;
                    break;
                }
            }
            TLog.d(TAG, "handleRequestPermissionResult() -> hasSelf = " + hasSelf);
            if (hasSelf) {

                mSelfToRequest.clear();

                // Missing extras were collected by checkExtraPermissions during the NONE scan, so
                // the runtime step ends the flow only when none of them are pending.
                if (mExtraToRequest.size() == 0) {
                    mState = LOCAL_STATE.SUCCEED;
                } else {
                    mState = LOCAL_STATE.EXTRA_CHECK;
                }
            } else {
                mState = LOCAL_STATE.FAILED;
            }
        }
    }

    @Override
    public boolean hasSettingsPermission() {
        return mHasSettingsPermission;
    }

    @Override
    public boolean hasNotificationPermission() {
        return mHasNotificationPermission;
    }

    @Override
    public boolean hasOverlayPermission() {
        return mHasOverlayPermissions;
    }

    static {
        // Runs at class load and needs CoreApplication's context to be available by then.
        mPermissions.add(READ_PHONE_STATE);
        mPermissions.add(WRITE_EXTERNAL_STORAGE);
        mPermissions.add(READ_EXTERNAL_STORAGE);
        mPermissions.add(ACCESS_COARSE_LOCATION);
        mPermissions.add(ACCESS_FINE_LOCATION);

        // Each intent targets this app's own entry through a package: URI, and carries
        // FLAG_ACTIVITY_NEW_TASK because startActivity launches it from the application context
        // rather than from an activity.
        mSettingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        mSettingsIntent.setData(Uri.parse("package:" + CoreApplication.getContext().getPackageName()));
        mSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mNotificationIntent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        mNotificationIntent.setData(Uri.parse("package:" + CoreApplication.getContext().getPackageName()));
        mNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mOverlayIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        mOverlayIntent.setData(Uri.parse("package:" + CoreApplication.getContext().getPackageName()));
        mOverlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Rebuilds mSelfToRequest from scratch with every listed permission the activity does not
     * hold; true when none is missing.
     */
    private boolean checkSelfPermissions(Activity activity) {
        boolean result;
        mSelfToRequest.clear();

        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                mSelfToRequest.add(permission);
            }
        }
        result = mSelfToRequest.size() == 0;
        return result;
    }

    private void requestSelfPermissions(Activity activity) {
        if (mSelfToRequest.size() > 0) {
            mState = LOCAL_STATE.SELF_CHECK;
            // toArray copies the list before the next line clears it; the clear keeps
            // checkAppPermissions from sending the same dialog again.
            ActivityCompat.requestPermissions(activity, PermissionManager.toArray(mSelfToRequest), LOOK_PERMISSION_REQUEST);
            mSelfToRequest.clear();
        }
    }

    /**
     * Rebuilds mExtraToRequest; the order of the three checks sets the order in which settings
     * screens are later opened.
     */
    private boolean checkExtraPermissions() {
        boolean result;
        mExtraToRequest.clear();

        if (!checkExtraPermission(EXTRA_CHECK.OVERLAY)) {
            mExtraToRequest.add(EXTRA_CHECK.OVERLAY);
        }

        if (!checkExtraPermission(EXTRA_CHECK.SETTINGS)) {
            mExtraToRequest.add(EXTRA_CHECK.SETTINGS);
        }

        if (!checkExtraPermission(EXTRA_CHECK.NOTIFICATIONS)) {
            mExtraToRequest.add(EXTRA_CHECK.NOTIFICATIONS);
        }

        result = mExtraToRequest.size() == 0;
        return result;
    }

    // Returns false only when the permission is missing and its settings screen can be opened;
    // a missing permission without such a screen is reported as checked, with the flag left false.
    private boolean checkExtraPermission(EXTRA_CHECK extra) {
        boolean result = true;

        switch (extra) {
            case SETTINGS:

                // Below API 23 the flag is set to true without any query.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Context context = CoreApplication.getContext();
                    result = android.provider.Settings.System.canWrite(context);
                    if (result) {
                        mHasSettingsPermission = true;
                    } else if (mSettingsIntent.resolveActivity(context.getPackageManager()) == null) {
                        mHasSettingsPermission = false;
                        result = true;
                    }
                } else {
                    mHasSettingsPermission = true;
                }

                break;

            case NOTIFICATIONS:

                // Notification policy access is queried only from API 24; on earlier releases the
                // flag is set to true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Context context = CoreApplication.getContext();
                    // requireNonNull turns an absent notification service into an immediate
                    // NullPointerException.
                    NotificationManager nm = Objects.requireNonNull((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                    result = nm.isNotificationPolicyAccessGranted();
                    if (result) {
                        mHasNotificationPermission = true;
                    } else if (mNotificationIntent.resolveActivity(context.getPackageManager()) == null) {
                        mHasNotificationPermission = false;
                        result = true;
                    }
                } else {
                    mHasNotificationPermission = true;
                }

                break;

            case OVERLAY:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Context context = CoreApplication.getContext();
                    result = android.provider.Settings.canDrawOverlays(context);
                    if (result) {
                        mHasOverlayPermissions = true;
                    } else if (mOverlayIntent.resolveActivity(context.getPackageManager()) == null) {
                        mHasOverlayPermissions = false;
                        result = true;
                    }
                } else {
                    mHasOverlayPermissions = true;
                }

                break;
        }

        return result;
    }

    /**
     * Enters EXTRA_CHECK before launching, so the next getPermissionState re-checks
     * mCurrentExtraCheck; nothing is launched when no access is current.
     */
    private void requestExtraPermission() {
        mState = LOCAL_STATE.EXTRA_CHECK;
        switch (mCurrentExtraCheck) {
            case SETTINGS:
                startActivity(mSettingsIntent);
                break;

            case NOTIFICATIONS:
                startActivity(mNotificationIntent);
                break;

            case OVERLAY:
                startActivity(mOverlayIntent);
                break;
        }
    }

    /**
     * Records the package that handles the intent in a SharedPreferences string set, then launches
     * it. The stored set is copied into a new HashSet before adding, because the instance returned
     * by getStringSet must not be modified; a null package name skips the record.
     */
    private void startActivity(Intent intent) {
        Context context = CoreApplication.getContext();

        String packageName = Utils.getPackageName(context, intent);
        if (packageName != null) {
            SharedPreferences preferences = context.getSharedPreferences("permission_app_list_bucket", Context.MODE_PRIVATE);
            Set<String> apps = new HashSet<>(preferences.getStringSet("permission_app_list_key", Collections.<String>emptySet()));
            apps.add(packageName);

            SharedPreferences.Editor editor = context.getSharedPreferences("permission_app_list_bucket", Context.MODE_PRIVATE).edit();
            editor.putStringSet("permission_app_list_key", apps);
            editor.apply();
        }

        context.startActivity(intent);
    }

    /**
     * Copies the list into a new array in the same order.
     */
    private static String[] toArray(List<String> stringList) {
        String[] stringArray = new String[stringList.size()];
        for (int i = 0, n = stringArray.length; i < n; i++) {
            stringArray[i] = stringList.get(i);
        }
        return stringArray;
    }

    /**
     * Internal flow states; callers only see them mapped to PERMISSION_STATE.
     */
    private enum LOCAL_STATE {NONE, SELF_CHECK, EXTRA_CHECK, SUCCEED, FAILED}

    /**
     * NONE means no special access is currently being requested.
     */
    private enum EXTRA_CHECK {NONE, SETTINGS, NOTIFICATIONS, OVERLAY}
}
