/*
 * Entry activity that, on each resume, reads the extended activity from the application's config
 * data, resolves it to a class through PageHelper, starts it and finishes itself, so it never
 * remains on the back stack. onCreate only prepares a title-less fullscreen window.
 */
package hk.norlelor.look_core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.utils.PageHelper;
import hk.norlelor.look_core.utils.TLog;

import look.model.AppConfigData;

/**
 * Launch activity that starts the configured extended activity and finishes.
 */
public class AndroidTvStarterActivity extends FragmentActivity {

    private static final String TAG = AndroidTvStarterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TLog.dt(TAG, "onCreate()");
        // The no-title feature has to be requested before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfigData appConfigData = CoreApplication.getAppConfigData();

        TLog.dt(TAG, "onResume() -> starting " + appConfigData.extendedActivity);
        Intent activityIntent = new Intent(CoreApplication.getContext(),
                PageHelper.getActivity(appConfigData.extendedActivity));
        startActivity(activityIntent);
        finish();
    }
}
