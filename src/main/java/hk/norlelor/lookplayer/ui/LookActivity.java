/*
 * Activity the LOOK page maps to; all behavior comes from CoreActivity unchanged.
 */
package hk.norlelor.lookplayer.ui;

import android.os.Bundle;

import hk.norlelor.look_core.ui.CoreActivity;

public class LookActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
