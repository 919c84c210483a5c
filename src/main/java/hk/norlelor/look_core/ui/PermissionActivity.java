/*
 * Walks the user through granting the app's permissions and returns RESULT_OK once the controller
 * reports all of them ready. Each resume asks the controller, asynchronously, for what is still
 * missing and switches on the UI thread to an info screen, an error alert or the special-access
 * dashboard. Runtime permissions go through the system dialog and are answered in
 * onRequestPermissionsResult; special access opens system settings, and coming back triggers
 * onResume to check again. Two flags carry state between resumes: mFirstLaunch picks the info
 * screen on the first pass, and mSelfPermissionFailed turns a refused runtime request into the
 * error alert. Bounds from the global layout manager reach the three permission views while the
 * activity is resumed.
 */
package hk.norlelor.look_core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.custom.PermissionDashboardView;
import hk.norlelor.look_core.ui.custom.PermissionErrorAlertView;
import hk.norlelor.look_core.ui.custom.PermissionInfoView;
import hk.norlelor.look_core.ui.custom.ProgressView;
import hk.norlelor.look_core.utils.TLog;

import java.util.List;

import look.permission.AppPermissions;
import look.permission.PermissionSpecialAccess;
import look.permission.SpecialAccessPermission;
import look.ui.Bounds;

public class PermissionActivity extends AppCompatActivity implements GlobalLayoutManager.Listener {
    private final static String TAG = "PermissionActivity";
    public static final int PERMISSION_REQUEST_CODE = 1221;
    /**
     * Tags the runtime permission request made from the info screen so its result is recognised in
     * onRequestPermissionsResult.
     */
    private static final int LOOK_PERMISSION_REQUEST = 1010;
    private ProgressView mProgressView;
    private PermissionInfoView mPermissionInfoView;
    private PermissionErrorAlertView mPermissionErrorAlertView;
    private PermissionDashboardView mPermissionDashboard;
    private GlobalLayoutManager mGlobalLayoutManager;
    /**
     * Set in onCreate and cleared only when the info screen is shown; if the first pass goes
     * straight to the dashboard it stays true, so a later resume can still open the info screen.
     */
    private boolean mFirstLaunch = false;
    /**
     * Set when runtime permissions are still missing after the dialog, then read and cleared by
     * the next onResume so the error alert shows once.
     */
    private boolean mSelfPermissionFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_permission);
        mProgressView = this.findViewById(R.id.id_progress_view);
        mPermissionInfoView = this.findViewById(R.id.id_info_view);
        mPermissionErrorAlertView = this.findViewById(R.id.id_error_alert_view);
        mPermissionDashboard = this.findViewById(R.id.id_permission_dashboard);
        mGlobalLayoutManager = new GlobalLayoutManager(this.getWindow().getDecorView());
        mFirstLaunch = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGlobalLayoutManager.setListener(this);
        mGlobalLayoutManager.onResume();
        mProgressView.setVisibility(View.VISIBLE);
        // The callback may run off the main thread, so view changes are posted with runOnUiThread.
        CoreApplication.getController().getPermissionsToRequest(appPermissions -> runOnUiThread(() -> {
            mProgressView.setVisibility(View.GONE);
            if (!appPermissions.isAllReady()) {
                if (mFirstLaunch) {
                    if (appPermissions.selfCheckIsRequired()) {
                        mFirstLaunch = false;
                        informationUI(appPermissions);
                    } else {
                        specialAccessPermissionsUI(appPermissions.specialAccessToRequest());
                    }
                } else {
                    // After a refused dialog the result handler sets mSelfPermissionFailed, this
                    // resume shows the error alert and clears the flag, and any later resume falls
                    // back to the dashboard.
                    if (mSelfPermissionFailed) {
                        mSelfPermissionFailed = false;
                        errorUI();
                    } else {
                        specialAccessPermissionsUI(appPermissions.specialAccessToRequest());
                    }
                }
            } else {
                this.setResult(RESULT_OK);
                this.finish();
            }
        }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed so bounds callbacks stop reaching the views while paused.
        mGlobalLayoutManager.setListener(null);
        mGlobalLayoutManager.onPause();
        mPermissionDashboard.onPause();
    }

    public void requestExtraPermission(PermissionSpecialAccess s) {
        Context context = CoreApplication.getContext();
        Intent intent = CoreApplication.getController().getPermissionUIHandler().getSpecialAccessIntent(context, s);
        // If no activity handles the special-access intent, the TV settings package's launch
        // intent is tried, and failing that the generic settings screen.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Intent stbIntent = this.getPackageManager().getLaunchIntentForPackage("com.android.tv.settings");
            intent = stbIntent == null ? new Intent(Settings.ACTION_SETTINGS) : stbIntent;
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        TLog.d(TAG, "onRequestPermissionsResult() -> code = " + requestCode);
        if (requestCode == LOOK_PERMISSION_REQUEST) {
            mProgressView.setVisibility(View.VISIBLE);
            CoreApplication.getController().getPermissionsToRequest(appPermissions -> runOnUiThread(() -> {
                mProgressView.setVisibility(View.GONE);
                if (appPermissions.isAllReady()) {
                    this.setResult(RESULT_OK);
                    this.finish();
                } else {
                    // Missing runtime permissions only set the flag here; the error alert appears
                    // on the following onResume. If neither kind is required but not all are
                    // ready, nothing is shown.
                    if (appPermissions.selfCheckIsRequired()) {
                        mSelfPermissionFailed = true;
                    } else if (appPermissions.specialAccessIsRequired()) {
                        specialAccessPermissionsUI(appPermissions.specialAccessToRequest());
                    }
                }
            }));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * On confirm, runtime permissions are requested before special access. If neither is needed,
     * the activity finishes with RESULT_OK.
     */
    private void informationUI(AppPermissions appPermissions) {
        mPermissionInfoView.show(view -> {
            mPermissionInfoView.hide();
            if (appPermissions.selfCheckIsRequired()) {
                // The answer arrives in onRequestPermissionsResult with LOOK_PERMISSION_REQUEST.
                ActivityCompat.requestPermissions(this, appPermissions.selfCheckToRequest(), LOOK_PERMISSION_REQUEST);
            } else if (appPermissions.specialAccessIsRequired()) {
                specialAccessPermissionsUI(appPermissions.specialAccessToRequest());
            } else {
                this.setResult(RESULT_OK);
                this.finish();
            }
        });
    }

    private void errorUI() {
        // The first action retries by fetching permissions again and reopening the info screen;
        // the second gives up with RESULT_CANCELED.
        mPermissionErrorAlertView.show(view -> {
            mPermissionErrorAlertView.hide();
            mProgressView.setVisibility(View.VISIBLE);
            CoreApplication.getController().getPermissionsToRequest(appPermissions -> runOnUiThread(() -> {
                mProgressView.setVisibility(View.GONE);
                informationUI(appPermissions);
            }));
        }, view -> {
            mPermissionErrorAlertView.hide();
            this.setResult(RESULT_CANCELED);
            this.finish();
        });
    }

    private void specialAccessPermissionsUI(List<SpecialAccessPermission> extraPermissionList) {
        boolean displayTutorial = CoreApplication.getAppConfigData().displayTutorial;
        mPermissionDashboard.show(extraPermissionList, displayTutorial, extraPermission -> {
            // Entries already enabled are ignored; only disabled ones open settings.
            if (!extraPermission.getEnabled())
                requestExtraPermission(extraPermission.getPermission());
        });

    }

    @Override
    public void onUpdateBounds(Bounds bounds) {
        mPermissionInfoView.onUpdateBounds(bounds);
        mPermissionDashboard.onUpdateBounds(bounds);
        mPermissionErrorAlertView.onUpdateBounds(bounds);
    }

    /**
     * Keyboard changes need no handling on these screens.
     */
    @Override
    public void onKeyboardChanged(boolean visible, int height) {

    }
}
