package hk.norlelor.lookplayer;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cms.CmsServer;

/**
 * What the player's screen shows, from its launcher against the stand-in server: the main layer's
 * content components in turn, the scene's widgets, the button and close button switching scenes, the
 * watermark, the sleep overlay and the blocked screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CmsServer server;
    private final Set<String> seen = new HashSet<>();

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private void see(String screen) {
        for (String line : screen.split("\n")) seen.add(line.trim().split(" ")[0]);
    }

    @Test
    public void eachComponentAndWidgetShowsTheButtonsSwitchScenesThenWatermarkSleepAndBlockedScreens() throws Exception {
        File data = folder.newFolder("sample");
        server = DeviceHost.serveSample(data);
        DeviceHost host = new DeviceHost(server);
        host.start();
        assertTrue(host.screen(), host.activate(server, 120_000));

        List<String> all = Arrays.asList("ImageComponent", "VideoComponent", "AudioComponent", "WebComponent",
                "PluginComponent", "VideoStreamComponent", "AudioStreamComponent", "PlainClockView", "PlainTextView",
                "CustomTickerView", "CustomWeatherView", "PlainLogoView", "PlainButtonView");
        long end = System.currentTimeMillis() + 150_000;
        while (System.currentTimeMillis() < end && !seen.containsAll(all)) host.run(200, this::see);
        Set<String> missing = new HashSet<>(all);
        missing.removeAll(seen);
        assertTrue("not shown: " + missing, missing.isEmpty());

        // The button leads to the documents scene, whose close button leads back.
        assertTrue(host.screen(), host.runUntil(30_000, "PlainButtonView", null) && host.tap("PlainButtonView"));
        assertTrue(host.screen(), host.runUntil(20_000, "CustomCloseButtonView", null));
        assertTrue(host.screen(), !host.screen().contains("PlainClockView"));
        assertTrue(host.tap("CustomCloseButtonView"));
        assertTrue(host.screen(), host.runUntil(20_000, "PlainClockView", null));

        // The profile turns the watermark on.
        assertTrue(host.screen(), !host.screen().contains("WidgetWatermark"));
        Files.write(new File(data, "profile.json").toPath(),
                "{\"title\":\"Sample lobby\",\"tags\":[\"lobby\"],\"showWatermark\":true}".getBytes(StandardCharsets.UTF_8));
        server.operator("sync_all");
        assertTrue(host.screen(), host.runUntil(60_000, "WidgetWatermark", null));

        // A sleep time covering now: the sleep overlay.
        Files.copy(getClass().getResourceAsStream("/sleep-profile.json"), new File(data, "profile.json").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server.operator("sync_all");
        assertTrue(host.screen(), host.runUntil(60_000, "SleepOverlay", null));

        // The server blocks the device: the blocked screen, with nothing of the scene.
        server.operator("block");
        server.operator("sync_all");
        assertTrue(host.screen(), host.runUntil(60_000, "LoaderView", null));
        assertTrue(host.screen(), !host.screen().contains("LayerView"));
    }
}
