package hk.norlelor.lookplayer;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cms.CmsServer;

/**
 * The device boots for the first time, nothing granted yet: the app's boot receiver brings its screen up
 * with no launcher pressed, and the player asks for its permissions, is activated and plays the scene.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CmsServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void bootingBringsThePlayerUp() throws Exception {
        server = DeviceHost.serveSample(folder.newFolder("sample"));
        DeviceHost host = new DeviceHost(server);
        host.run(500, null);
        assertTrue(host.screen(), host.screen().equals("(no activity)"));
        host.boot();
        assertTrue(host.screen(), host.runUntil(60_000, "PermissionInfoView", null));
        assertTrue(host.screen(), host.activate(server, 120_000));
        assertTrue(host.screen(), host.runUntil(90_000, "ImageComponent", null));
    }
}
