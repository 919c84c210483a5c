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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import cms.CmsServer;

/**
 * The player from its launcher, as the device runs it, against the stand-in server serving the sample
 * folder: permissions, activation, sync, downloads, the scene with its layers and widgets, and commands
 * typed at the server carried out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CmsServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static boolean hasFile(File dir) throws Exception {
        if (!dir.isDirectory()) return false;
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            return files.anyMatch(Files::isRegularFile);
        }
    }

    @Test
    public void activatesSyncsPlaysTheSceneAndCarriesOutCommands() throws Exception {
        File data = folder.newFolder("sample");
        server = DeviceHost.serveSample(data);
        DeviceHost host = new DeviceHost(server);
        host.start();

        assertTrue(host.screen(), host.runUntil(60_000, "PermissionInfoView", null));
        assertTrue(host.screen(), host.activate(server, 120_000));

        assertTrue(host.screen(), host.runUntil(90_000, "WebComponent", null));
        assertTrue(host.screen(), host.screen().contains("ImageComponent") && host.screen().contains("PlainClockView")
                && host.screen().contains("PlainButtonView") && host.screen().contains("PlainLogoView"));
        assertTrue(hasFile(new File(data, "uploads/profile-updates")));
        long end;

        // The sample's newer software is downloaded and handed to the updater app.
        end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && host.otherServices().isEmpty()) host.run(500, null);
        assertTrue(!host.otherServices().isEmpty()
                && "hk.norlelor.lookupdater".equals(host.otherServices().get(0).getComponent().getPackageName())
                && host.otherServices().get(0).getStringExtra("tag_file_path").endsWith("2.apk"));

        server.operator("screenshot");
        server.operator("get_logs");
        end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end
                && !(hasFile(new File(data, "uploads/screenshots")) && hasFile(new File(data, "uploads/logs")))) {
            host.run(500, null);
        }
        assertTrue(hasFile(new File(data, "uploads/screenshots")));
        assertTrue(hasFile(new File(data, "uploads/logs")));

        // sync_all sends the full status again: a new statistics upload.
        File statistics = new File(data, "uploads/statistics");
        int before = statistics.list().length;
        server.operator("sync_all");
        end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && statistics.list().length == before) host.run(500, null);
        assertTrue(statistics.list().length > before);

        // restart: the app ends its process, and the alarm it set starts it again, back to the scene.
        server.operator("restart");
        assertTrue(host.screen(), host.runUntil(30_000, "(no activity)", null));
        assertTrue(host.screen(), host.runUntil(90_000, "WebComponent", null));
    }
}
