package hk.norlelor.lookplayer;

import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import cms.CmsServer;

/**
 * What the profile sets on the device, from the launcher against the stand-in server: the orientation,
 * the back door with its PIN to the system settings, the recovery that brings the player back, the
 * foreign app that a touch starts and the return after its idle time, and the UI watchdog.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CmsServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static String profile(String orientation, String pin, String foreignApp) {
        return "{\"title\":\"Sample lobby\",\"tags\":[\"lobby\"]," + foreignApp
                + "\"settings\":{\"volume\":50,\"adaptiveVolume\":false,\"brightness\":50,\"adaptiveBrightness\":false,"
                + "\"screenOrientation\":" + orientation + ",\"contentMode\":\"fits\",\"sleepTimeMode\":false,"
                + "\"shouldRestart\":false,\"downloadTimeMode\":false,\"useWebCache\":false,\"clearWebCookie\":false,"
                + "\"useCustomLocation\":false," + pin + "\"recoveryMode\":true,\"recoveryIdleTimeout\":5}}";
    }

    @Test
    public void orientationPinToSettingsRecoveryForeignAppAndWatchdog() throws Exception {
        File data = folder.newFolder("sample");
        server = DeviceHost.serveSample(data);
        DeviceHost host = new DeviceHost(server, "\"watchdog_timeout_sec\":{\"enabled\":true,\"value\":\"10\"},");
        DeviceHost.install("org.example.menu");
        host.start();
        assertTrue(host.screen(), host.activate(server, 120_000));
        assertTrue(host.screen(), host.runUntil(90_000, "PlainClockView", null));

        // Portrait, a PIN, and recovery after 5 s away.
        Files.write(new File(data, "profile.json").toPath(),
                profile("90", "\"usePin\":true,\"pin\":\"1234\",", "").getBytes(StandardCharsets.UTF_8));
        server.operator("sync_all");
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && host.top().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            host.run(200, null);
        }
        assertTrue(host.top().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Five taps in the top-left corner: the PIN pad; the right PIN opens the system settings.
        for (int i = 0; i < 5; i++) {
            host.touch(20, 20);
            host.run(100, null);
        }
        assertTrue(host.screen(), host.runUntil(3_000, "PassCodeView", null));
        host.press("1234");
        assertTrue(host.screen(), host.runUntil(5_000, "(other app) android.settings.SETTINGS", null));
        // Recovery: the player comes back by itself.
        assertTrue(host.screen(), host.runUntil(30_000, "PlainClockView", null));

        // A foreign app, started by a touch; the player comes back after its idle time.
        Files.write(new File(data, "profile.json").toPath(), profile("90", "\"usePin\":false,",
                "\"areExtAppsEnabled\":true,\"extAppName\":\"org.example.menu\",\"extAppIdleTimeout\":5,")
                .getBytes(StandardCharsets.UTF_8));
        server.operator("sync_all");
        end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && !host.screen().equals("(other app) org.example.menu")) {
            host.touch(400, 300);
            host.run(1_000, null);
        }
        assertTrue(host.screen(), host.screen().equals("(other app) org.example.menu"));
        assertTrue(host.screen(), host.runUntil(30_000, "PlainClockView", null));

        // The UI thread stops answering (the clock runs, the main looper doesn't) until the watchdog,
        // armed once the player's resume is done, restarts the app; a new screen comes up.
        android.app.Activity frozen = host.top();
        for (int i = 0; i < 1200 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertTrue(host.screen(), host.runUntil(90_000, "PlainClockView", null) && host.top() != frozen);
    }
}
