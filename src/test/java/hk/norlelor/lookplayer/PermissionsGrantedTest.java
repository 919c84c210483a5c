package hk.norlelor.lookplayer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.norlelor.look_core.R;

/**
 * Permissions refused, then granted in the system settings before the error alert's retry: the player
 * goes on. A class of its own, as the player it leaves running would follow the next test.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsGrantedTest {

    @Test
    public void thePermissionsGrantedBeforeTheRetryLetThePlayerGoOn() throws Exception {
        DeviceHost host = new DeviceHost("http://127.0.0.1:9/api/v0/", "127.0.0.1:9", "info", "");
        host.refusePermissions();
        host.start();
        assertTrue(host.screen(), host.runUntil(30_000, "PermissionErrorAlertView", null));

        host.grantPermissions();
        host.top().findViewById(R.id.id_retry_btn).performClick();
        assertTrue(host.screen(), host.runUntil(60_000, "OfflineSettingsAlertView", null));
    }
}
