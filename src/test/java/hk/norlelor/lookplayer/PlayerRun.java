package hk.norlelor.lookplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The player as a device runs it, against the CMS server at player.server / player.socket (the stand-in
 * of stubs/, by default), for player.seconds seconds: it prints each new screen and writes a PNG of the
 * window to player.png, every few seconds and at the end; player.log=debug adds the app's and the library's log lines.
 * Not part of the test run: README starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerRun {

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("player.seconds", 60);
        String log = System.getProperty("player.log", "info");
        if (log.equals("debug")) org.robolectric.shadows.ShadowLog.stream = System.out;
        File png = new File(System.getProperty("player.png", "target/player.png"));
        DeviceHost host = new DeviceHost(System.getProperty("player.server", "http://127.0.0.1:8080/api/v0/"),
                System.getProperty("player.socket", "127.0.0.1:8987"), log, "");
        host.start();
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            host.run(Math.min(5000, end - System.currentTimeMillis()), screen -> System.out.println("[screen] " + screen));
            host.screenshot(png);
        }
        System.out.println("[player] " + png.getAbsolutePath());
    }
}
