package hk.norlelor.lookplayer;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cms.CmsServer;
import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.components.web.views.js_interface.impl.JSContentStateCallback;
import hk.norlelor.look_core.ui.components.web.views.js_interface.impl.JSLookNativeStreamPlayer;
import hk.norlelor.look_core.ui.components.web.views.js_interface.impl.JSLookPlayer;

/**
 * What the player's screen shows, from its launcher against the stand-in server: the main layer's
 * content components in turn, the download bar on a slow network, the scene's widgets, the web page's
 * UTM mark, controls, restrictions and PDF links, the HTML plugin's bridges, the video plugin, the button
 * and close button switching scenes, the watermark, the sleep overlay and the blocked screen.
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
        // Each clock in its widget's hour format: the scene's in 24 hours, the side layer's in 12.
        assertTrue(host.screen(), host.runUntil(60_000, "CustomTickerView", null) && host.screen().matches("(?s).*TextClock \"\\d\\d:\\d\\d\".*")
                && host.screen().matches("(?s).*TextClock \"\\d\\d:\\d\\d [AP]M\".*"));
        // The text widget paints its own background (the sample's is white) under its text.
        assertTrue(((android.graphics.drawable.ColorDrawable) host.view("PlainTextView").getBackground()).getColor() == android.graphics.Color.WHITE);

        // The web page: its address carries the device's UTM mark, the refresh control reloads it, a link
        // on its blacklist is refused, and a PDF link opens the PDF surface, whose close button hides it.
        assertTrue(host.screen(), host.runUntil(60_000, "WebComponent", null));
        WebView page = (WebView) host.view("WebView");
        ShadowWebView web = Shadows.shadowOf(page);
        end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && web.getLastLoadedUrl() == null) host.run(100, null);
        String loaded = web.getLastLoadedUrl();
        assertTrue(loaded, loaded.endsWith("page.html?screen=" + CoreApplication.getController().getDeviceId()));
        assertTrue(host.screen(), host.runUntil(10_000, "WebControlView", null) && host.tap("WebControlView"));
        host.run(200, null);
        assertTrue(web.getReloadInvocations() == 1);
        String files = "http://127.0.0.1:" + server.httpPort() + "/files/";
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, files + "private/a.html") && loaded.equals(web.getLastLoadedUrl()));
        web.getWebViewClient().shouldOverrideUrlLoading(page, files + "doc.pdf");
        assertTrue(host.describe(), host.describe().contains("PdfSurfaceView"));
        host.top().findViewById(R.id.id_pdf_close_btn).performClick();
        assertTrue(host.describe(), !host.describe().contains("PdfSurfaceView"));

        // The HTML plugin's page gets its path and the device from the player, and ends itself early.
        assertTrue(host.screen(), host.runUntil(30_000, "PluginComponent", null));
        ShadowWebView plugin = Shadows.shadowOf((WebView) host.view("WebView"));
        JSLookPlayer<?> player = (JSLookPlayer<?>) plugin.getJavascriptInterface("LookPlayer");
        assertTrue(new File(player.getContentPath()).exists() && player.getDeviceInfo().startsWith("{"));
        ((JSContentStateCallback) plugin.getJavascriptInterface("LookContentState")).finished();
        assertTrue(host.screen(), host.runUntil(4_000, "VideoStreamComponent", null));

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

    @Test
    public void aSlowNetworkShowsTheDownloadBarUntilTheMainLayersContentIsThere() throws Exception {
        File data = folder.newFolder("sample");
        server = DeviceHost.serveSample(data);
        // The main layer's cycle holds only the image, which the player must download first.
        Files.write(new File(data, "cycles/c1.json").toPath(), ("[{\"contentId\":\"image1\",\"contentPosition\":1,"
                + "\"type\":\"image\",\"title\":\"Image\",\"duration\":8,\"blocked\":false,\"rule\":null,"
                + "\"fileSize\":217}]").getBytes(StandardCharsets.UTF_8));
        DeviceHost host = new DeviceHost(server);
        host.start();
        server.operator("slow");
        assertTrue(host.screen(), host.activate(server, 120_000));
        assertTrue(host.screen(), host.runUntil(120_000, "DownloadBarView", null));
        server.operator("fast");
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && host.screen().contains("DownloadBarView")) host.run(200, null);
        assertTrue(host.screen(), !host.screen().contains("DownloadBarView") && host.screen().contains("ImageComponent"));
    }

    @Test
    public void theVideoPluginPlaysTheStreamItsPageAsksForAndTellsThePageItsEnd() throws Exception {
        File data = folder.newFolder("sample");
        server = DeviceHost.serveSample(data);
        // A video-stream plugin (its page bundle) alone in the main layer, played by the native player.
        Files.copy(new File(data, "media/content/plugin1.zip").toPath(), new File(data, "media/content/youtube1.zip").toPath());
        Files.write(new File(data, "cycles/c1.json").toPath(), ("[{\"contentId\":\"youtube1\",\"contentPosition\":1,"
                + "\"type\":\"html_zip\",\"socialPluginType\":\"youtube\",\"title\":\"Video plugin\",\"duration\":30,"
                + "\"blocked\":false,\"rule\":null,\"fileSize\":263}]").getBytes(StandardCharsets.UTF_8));
        DeviceHost host = new DeviceHost(server, "\"video_plugin_impl\":{\"enabled\":true,\"value\":\"video_system\"},");
        host.start();
        assertTrue(host.screen(), host.activate(server, 120_000));
        assertTrue(host.screen(), host.runUntil(120_000, "VideoPluginComponent", null));

        ShadowWebView page = Shadows.shadowOf((WebView) host.view("WebView"));
        ((JSContentStateCallback) page.getJavascriptInterface("LookContentState")).setWaitFinished(true);
        host.run(200, null);
        ((JSLookNativeStreamPlayer) page.getJavascriptInterface("LookNativeStreamPlayer"))
                .play("http://127.0.0.1:" + server.httpPort() + "/files/stream.mp4", false, 0, 0, 0);
        host.run(500, null);
        assertTrue(host.screen(), host.view("VideoView") != null);
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && !String.valueOf(page.getLastLoadedUrl()).contains("onLookNativeStreamPlayerFinished")) {
            host.run(200, null);
        }
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("onLookNativeStreamPlayerFinished"));
    }
}
