/*
 * Runs LookLibAndroid end to end against a CmsServer on local ports that serves a per-test copy of
 * the sample folder, and checks the payloads the callback records. activated() copies the data,
 * starts the server, builds the config, initialises the library, resets the device, resumes, and
 * binds each activation code it sees until the wanted state shows. A test then triggers a server
 * command, a UI event or a broadcast, and calls next() to wait for a matching payload recorded
 * after an index it took with count(). The callback and the test share the payload list, and every
 * access to it synchronizes on it.
 */
package look

import android.app.Application
import android.os.Looper
import cms.CmsServer
import hk.norlelor.lookplayer.DeviceHost
import look.model.AppConfigData
import look.model.FolderConfig
import look.model.ui.InitializationStatus
import look.model.ui.LookCallbackPayload
import look.model.ui.PayloadContentUpdate
import look.model.ui.PayloadFirmwareDownloaded
import look.model.ui.PayloadInitialization
import look.model.ui.PayloadLabelDataUpdate
import look.model.ui.PayloadNoConnection
import look.model.ui.PayloadRestart
import look.model.ui.PayloadSceneUpdate
import look.model.ui.PayloadSleepMode
import look.utils.UIEventContentEnd
import look.utils.UIEventContentFailed
import look.utils.UIEventLocationUpdate
import look.utils.UIEventSync
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The library's jobs from LookLibAndroid against the stand-in server serving the sample folder, with a
 * callback that records the payloads the Java side would get.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LookLibJobsTest {

    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: CmsServer
    private lateinit var config: AppConfigData
    private val lib = LookLibAndroid()
    /**
     * Payloads in arrival order. A test reads only entries past an index taken before its action,
     * so payloads from activation or from an earlier step cannot satisfy a later check.
     */
    private val payloads = mutableListOf<LookCallbackPayload>()
    private val callback = object : ILookCallbackAndroid {
        override fun onCallback(payload: LookCallbackPayload) {
            synchronized(payloads) { payloads.add(payload) }
        }
        override fun getLastInteractionTS(layerID: String?) = 0L
        override fun onPermissionsRequired() {}
    }

    @After
    fun stop() {
        lib.onPause(RuntimeEnvironment.getApplication())
        server.stop()
    }

    /**
     * Polls what() until it gives non-null, for up to seconds. Each round runs the main looper's
     * queued work and then sleeps 100 ms, so the default 60 s allows at most about 600 rounds. On
     * timeout it throws an AssertionError listing every payload recorded, which shows what did
     * arrive.
     */
    private fun <T> await(seconds: Long = 60, what: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            what()?.let { return it }
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        throw AssertionError("not seen in ${seconds}s: ${synchronized(payloads) { payloads.toList() }}")
    }

    /**
     * Returns the first payload of type T at index since or later that passes test. For example,
     * next<PayloadRestart>(5) skips the first five payloads. T is reified so filterIsInstance can
     * pick the type at runtime, and test is crossinline because it runs inside the lambda given to
     * await.
     */
    private inline fun <reified T : LookCallbackPayload> next(since: Int, seconds: Long = 60, crossinline test: (T) -> Boolean = { true }): T =
        await(seconds) { synchronized(payloads) { payloads.drop(since).filterIsInstance<T>().firstOrNull(test) } }

    private fun count() = synchronized(payloads) { payloads.size }

    /** The player from its start: the code is shown, the operator binds it, and the main scene plays. */
    private fun activated(change: (File) -> Unit = {}, configure: AppConfigData.() -> Unit = {}, layer: String? = "side"): File {
        // A fresh copy per test lets change() edit the served files without touching the shared
        // sample folder.
        val data = folder.newFolder("sample")
        File("stubs/sample").copyRecursively(data)
        change(data)
        server = CmsServer(data, 0, 0).apply { start() }
        config = AppConfigData().apply {
            folderConfig = FolderConfig(folder.newFolder("player").absolutePath)
            // Makes the StatFs shadow answer free-space queries for the player's root: 1,000,000
            // blocks in total, 750,000 free and 750,000 available.
            ShadowStatFs.registerStats(folderConfig.rootPath, 1_000_000, 750_000, 750_000)
            // The ports are read from the started server, so the URLs match whatever ports it
            // opened.
            serverUrl = "http://127.0.0.1:${server.httpPort()}${CmsServer.API}"
            socketUrl = "127.0.0.1:${server.socketPort()}"
            allowInternalCommands = true
            appType = look.model.APP_TYPE.LAUNCHER
            // Version "1" is what lets the sample's 2.apk count as newer in
            // aNewerSoftwareIsDownloadedAndHandedOn.
            version = "1"
            // Runs last, so a test's settings override any value set above.
            configure()
        }
        val app = RuntimeEnvironment.getApplication()
        lib.init(app, config)
        // Each test starts from a device never registered.
        DeviceHost.newDevice()
        DeviceHost.mountStorage()
        DeviceHost.grantAll()
        lib.onResume(app, callback)
        // The operator binds each code the player shows (the previous test's session may still show one).
        val bound = mutableSetOf<String>()
        // Each round sends one activate command for each code that appears in an initialization
        // payload and is not yet bound; bound.add returns false for repeats. It then looks for a
        // scene update containing the wanted layer or, when layer is null, a Done initialization.
        // The wait lasts up to 90 s.
        await(90) {
            synchronized(payloads) { payloads.filterIsInstance<PayloadInitialization>().mapNotNull { it.code } }
                .filter { bound.add(it) }.forEach { server.operator("activate $it") }
            synchronized(payloads) {
                if (layer == null) payloads.filterIsInstance<PayloadInitialization>().firstOrNull { it.status == InitializationStatus.Done }
                else payloads.filterIsInstance<PayloadSceneUpdate>().firstOrNull { p -> p.scene.layers.any { it.id == layer } }
            }
        }
        return data
    }

    /** A command typed at the server, sent once the player's socket is open. */
    private fun command(line: String) {
        // The operator's answer counts as delivered only when it ends with "to 1 player(s)". Until
        // the socket is up, the command reaches no player and is sent again on the next round.
        await { server.operator(line).takeIf { it.endsWith("to 1 player(s)") } }
    }

    @Test
    fun restartSoftAndHard() {
        activated()
        // The index is taken again after the first restart, so the second next() cannot return the
        // soft restart a second time.
        var since = count()
        command("restart")
        assertTrue(next<PayloadRestart>(since).soft)
        since = count()
        command("restart hard")
        assertFalse(next<PayloadRestart>(since).soft)
    }

    @Test
    fun actionSwitchesTheScene() {
        activated()
        val since = count()
        command("action toDocuments")
        next<PayloadSceneUpdate>(since) { p -> p.scene.layers.any { it.id == "doc" } }
    }

    @Test
    fun contentEndAndFailureMoveTheLayerOn() {
        activated()
        // Index 0 is used because the first scene with content on main may have arrived during
        // activation.
        val scene = next<PayloadSceneUpdate>(0) { p -> p.scene.layers.any { it.id == "main" && it.content != null } }
        val first = scene.scene.layers.first { it.id == "main" }.content!!.id
        // Once the playlist's media are downloaded, there is more than one to move on to.
        await { File(config.folderConfig.contentFolder).list()?.takeIf { names -> names.count { !it.endsWith(".part") } >= 4 } }
        var since = count()
        lib.onEvent(UIEventContentEnd(first, "main"))
        // Ending the first item must bring content with another id to main. Failing the second
        // only requires an id other than the second's, so the first item may come back.
        val second = next<PayloadContentUpdate>(since) { it.layerId == "main" && it.content != null && it.content!!.id != first }.content!!.id
        since = count()
        lib.onEvent(UIEventContentFailed(second, "main"))
        next<PayloadContentUpdate>(since) { it.layerId == "main" && it.content != null && it.content!!.id != second }
    }

    @Test
    fun updateConfigWritesCfgJsonAndRestartsAndDeleteConfigRemovesIt() {
        activated()
        val cfg = File(config.folderConfig.configPath)
        var since = count()
        command("update_config {\"log_level\":{\"enabled\":true,\"value\":\"debug\"}}")
        next<PayloadRestart>(since)
        assertTrue(cfg.readText().contains("debug"))
        // A config whose server does not answer is refused: no restart, the file stays.
        since = count()
        command("update_config {\"server_url\":{\"enabled\":true,\"value\":\"http://127.0.0.1:9/api/v0/\"}}")
        // The absence of a restart can only be checked after a fixed wait: 3 s, then the payloads
        // since the command are scanned.
        Thread.sleep(3000)
        assertTrue(synchronized(payloads) { payloads.drop(since).none { it is PayloadRestart } })
        assertTrue(cfg.readText().contains("debug"))
        since = count()
        command("delete_config")
        next<PayloadRestart>(since)
        assertFalse(cfg.exists())
    }

    @Test
    fun deleteLogsEmptiesTheLogsFolderAndRestarts() {
        activated()
        val logs = File(config.folderConfig.logsFolder)
        val old = File(logs, "old.log").apply { writeText("old") }
        val since = count()
        command("delete_logs")
        next<PayloadRestart>(since)
        assertFalse(old.exists())
    }

    @Test
    fun reloadContentDownloadsTheFileAgainAndDeleteUnusedRemovesStrayFiles() {
        activated()
        val content = File(config.folderConfig.contentFolder)
        val image = await { content.listFiles { f -> f.name.endsWith("_image1") }?.firstOrNull() }
        val video = await { content.listFiles { f -> f.name.endsWith("_video1") }?.firstOrNull() }
        // Zeroing both timestamps lets a fresh download be told apart by a later lastModified.
        image.setLastModified(0)
        video.setLastModified(0)
        // An id that names no content reloads nothing.
        command("reload_content nosuch")
        command("reload_content image1")
        await { image.takeIf { it.exists() && it.lastModified() > 0 } }

        val stray = File(content, "stray.bin").apply { writeText("x") }
        command("delete_unused_content")
        await { stray.takeIf { !it.exists() } }
        assertTrue(image.exists())
        // Only the content named was downloaded again.
        assertTrue(video.exists() && video.lastModified() == 0L)

        // A folder that is gone has no unused files; the others are still cleaned.
        content.deleteRecursively()
        val strayGraphic = File(config.folderConfig.graphicFolder, "stray.bin").apply { writeText("x") }
        command("delete_unused_content")
        await { strayGraphic.takeIf { !it.exists() } }
    }

    @Test
    fun aNewerSoftwareIsDownloadedAndHandedOn() {
        activated()
        val apk = next<PayloadFirmwareDownloaded>(0).filePath
        // The downloaded file must be named 2.apk in the upgrade folder and match the sample's
        // file byte for byte.
        assertEquals(File(config.folderConfig.upgradeFolder, "2.apk").absolutePath, File(apk).absolutePath)
        assertEquals(File("stubs/sample/software/2.apk").readText(), File(apk).readText())
    }

    @Test
    fun theUpgradeBroadcastHandsTheFileOn() {
        activated()
        // The payload must carry the PATH extra unchanged; nothing checks that a file exists
        // there.
        RuntimeEnvironment.getApplication().sendBroadcast(android.content.Intent("hk.norlelor.look_core.cmd.UPGRADE").putExtra("PATH", "/sdcard/1.apk"))
        next<PayloadFirmwareDownloaded>(0) { it.filePath == "/sdcard/1.apk" }
    }

    @Test
    fun sleepTimeCoveringNowPutsThePlayerToSleep() {
        // The profile is replaced before the server starts. With layer = null, activated() waits
        // for initialization Done rather than a scene.
        activated(change = { data ->
            File(data, "profile.json").writeText(javaClass.getResource("/sleep-profile.json")!!.readText())
        }, layer = null)
        assertTrue(next<PayloadSleepMode>(0, 90).sleep)
    }

    @Test
    fun anUnreachableServerPutsThePlayerOffline() {
        activated()
        // Since the device was activated before the server stopped, the offline payload must still
        // report isInitialized.
        server.stop()
        val since = count()
        lib.onEvent(UIEventSync())
        assertTrue(next<PayloadNoConnection>(since).isInitialized)
    }

    @Test
    fun labelDataAndGpsReachTheirEnds() {
        val data = activated(configure = { useLabelData = true })
        next<PayloadLabelDataUpdate>(0)
        val updates = File(data, "uploads/profile-updates")
        // list() gives null when the folder is missing, so the baseline count is 0.
        val before = updates.list()?.size ?: 0
        lib.onEvent(UIEventLocationUpdate(38.7f, -9.1f))
        // Waits for a new upload whose text holds the latitude sent. The final takeIf turns false
        // into null so that await keeps polling.
        await { updates.listFiles()?.takeIf { it.size > before }?.any { it.readText().contains("38.7") }?.takeIf { it } }
    }
}
