package hk.norlelor.lookplayer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device boots: the app's boot receiver brings its screen up with no launcher pressed. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootingBringsThePlayerUp() throws Exception {
        DeviceHost host = new DeviceHost("http://127.0.0.1:9/api/v0/", "127.0.0.1:9", "info", "");
        host.run(500, null);
        assertTrue(host.screen(), host.screen().equals("(no activity)"));
        host.boot();
        assertTrue(host.screen(), host.runUntil(30_000, "LookActivity", null));
    }
}
