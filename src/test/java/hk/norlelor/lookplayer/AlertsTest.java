/*
 * Drives the player through a DeviceHost to its two blocking alerts. With permissions refused, it
 * checks that Retry asks again and that Exit leaves no activity. With nothing listening at the
 * configured ports, it checks that the network alert opens wireless settings and that a server
 * started later on those same ports brings up the activation screen.
 */
package hk.norlelor.lookplayer;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;
import hk.norlelor.look_core.R;

/**
 * The alerts that stop the player before its content: permissions refused, and no server to reach.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CmsServer server;

    @After
    public void stop() {
        // Only the second test starts a server; stopping it after each test frees its ports.
        if (server != null) server.stop();
    }

    @Test
    public void refusedPermissionsShowTheErrorAlertWhoseRetryAsksAgainAndExitClosesThePlayer() throws Exception {
        DeviceHost host = new DeviceHost("http://127.0.0.1:9/api/v0/", "127.0.0.1:9", "info", "");
        // This is set before start, so the very first permission request is already refused.
        host.refusePermissions();
        host.start();
        assertTrue(host.screen(), host.runUntil(30_000, "PermissionErrorAlertView", null));

        // Retry: the alert goes, the permissions are asked for again and refused again.
        List<String> screens = new ArrayList<>();
        host.top().findViewById(R.id.id_retry_btn).performClick();
        assertTrue(host.screen(), host.runUntil(30_000, "PermissionErrorAlertView", screens::add));
        // More than one screen, with the first not being the alert, shows that the alert went away
        // after Retry and then came back.
        assertTrue(screens.toString(), screens.size() > 1 && !screens.get(0).contains("PermissionErrorAlertView"));

        host.top().findViewById(R.id.id_exit_btn).performClick();
        assertTrue(host.screen(), host.runUntil(10_000, "(no activity)", null));
    }

    @Test
    public void noServerShowsTheNetworkAlertWhoseButtonOpensNetworkSettingsThenTheServerActivates() throws Exception {
        int http, socket;
        // Both sockets are open at the same time, so the two free ports differ. Closing them
        // leaves nothing listening there until the CmsServer below takes the same ports.
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            http = a.getLocalPort();
            socket = b.getLocalPort();
        }
        DeviceHost host = new DeviceHost("http://127.0.0.1:" + http + CmsServer.API, "127.0.0.1:" + socket, "info", "");
        host.start();
        assertTrue(host.screen(), host.runUntil(60_000, "OfflineSettingsAlertView", null));

        host.top().findViewById(R.id.id_popup_btn).performClick();
        assertTrue(host.screen(), host.runUntil(5_000, "(other app) android.settings.WIRELESS_SETTINGS", null));

        // The network is back: the owner returns to the player, which reaches the server.
        File data = folder.newFolder("sample");
        server = new CmsServer(data, http, socket);
        server.start();
        host.back();
        assertTrue(host.screen(), host.runUntil(60_000, "ActivationView", null));
    }
}
