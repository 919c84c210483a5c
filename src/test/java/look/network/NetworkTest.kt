/*
 * Tests NetworkManager's HTTP client and the socket against a CmsServer on local ports. The server
 * serves a temporary folder holding a profile and one 5000-byte content file. Before each test,
 * start() points a config at that server, initialises LookLibAndroid so that Kodein supplies the
 * API, auth and socket, and clears auth data. register() then activates the device, so each test
 * runs as a known device: authenticating by session cookie, downloading by byte ranges, setting
 * and clearing the no-money state, and carrying a socket command to the EventBus.
 */
package look.network

import android.app.Application
import cms.CmsServer
import io.ktor.client.statement.readText
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import look.LookLibAndroid
import look.model.AppConfigData
import look.model.Events
import look.model.FolderConfig
import look.model.ServerSyncData
import look.network.util.writeToFile
import look.repository.RepositoryAuthData
import look.utils.EventBus
import look.utils.FileWriter
import look.utils.kodein
import look.utils.layout.StateHelper
import look.utils.socket.SocketManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.kodein.di.erased.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** The HTTP API and the socket against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkTest {

    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: CmsServer
    /**
     * Looks the NetworkManager up in Kodein on every access, so api reflects the container as
     * init() left it in start().
     */
    private val api get() = kodein.instance<NetworkManager>().let { val m by it; m.api }
    private val auth by kodein.instance<RepositoryAuthData>()

    @Before
    fun start() {
        val data = folder.newFolder("cms")
        File(data, "profile.json").writeText("""{"title":"Lobby","tags":["hall"]}""")
        File(data, "media/content").mkdirs()
        // Bytes cycle with period 251, and 2048 is not a multiple of it (2048 mod 251 = 40), so a
        // part written at the wrong offset changes the file and fails the final comparison.
        File(data, "media/content/c1.bin").writeBytes(ByteArray(5000) { (it % 251).toByte() })
        server = CmsServer(data, 0, 0).apply { start() }
        val config = AppConfigData().apply {
            folderConfig = FolderConfig(folder.newFolder("player").absolutePath)
            serverUrl = "http://127.0.0.1:${server.httpPort()}${CmsServer.API}"
            socketUrl = "127.0.0.1:${server.socketPort()}"
        }
        LookLibAndroid().init(RuntimeEnvironment.getApplication(), config)
        // The registry lives as long as the process: each test starts from a device never registered.
        auth.clearAuthData()
    }

    @After
    fun stop() = server.stop()

    /** Registration until the operator binds the code, then the device is known by its id and salt. */
    private fun register() = runBlocking {
        // Before the operator activates the code, the answer is "{}". After activation, the same
        // request's answer holds deviceId and salt, which the regexes take as runs of letters,
        // digits and underscores.
        val request = RequestInit("launcher", auth.activationCode)
        assertEquals("{}", api.initializationStart(request)?.readText())
        server.operator("activate ${auth.activationCode}")
        val answer = api.initializationStart(request)!!.readText()
        val id = Regex("\"deviceId\":\"(\\w+)\"").find(answer)!!.groupValues[1]
        val salt = Regex("\"salt\":\"(\\w+)\"").find(answer)!!.groupValues[1]
        auth.updateDeviceIDAndSalt(id, salt)
    }

    @Test
    fun registersAuthenticatesWithTheSidCookieAndDecodesTheProfile() = runBlocking {
        register()
        // Registration alone leaves no session id.
        assertEquals(null, auth.SID)
        // No session yet: the 401 is answered by the auth round trip, then the request runs again.
        assertEquals("Lobby", api.getProfile()?.title)
        assertTrue(auth.SID!!.isNotEmpty())
    }

    @Test
    fun downloadsByRangesWithTheContentLength() = runBlocking {
        register()
        // Builds the content URL from ClientAPI's serverURL; the cast throws if the injected api
        // is another class.
        val url = "${api.let { (it as look.network.impl.ClientAPI).serverURL }}devices/${auth.deviceID}/content/c1"
        val length = api.getDownloadItemInfo(url)!!.headers["Content-Length"]!!.toLong()
        assertEquals(5000L, length)
        val file = File(folder.root, "c1.part")
        val writer = FileWriter(file.absolutePath)
        var start = 0L
        // Each request asks for an inclusive range of at most 2048 bytes: 0–2047, then 2048–4095,
        // then 4096–4999. start is taken from the file's length, so the next range follows what
        // writeToFile actually wrote.
        while (start < length) {
            val part = api.getDownloadItemPart(url, start, minOf(start + 2047, length - 1))!!
            assertEquals(HttpStatusCode.PartialContent, part.status)
            assertTrue(part.writeToFile(writer, 2048))
            start = file.length()
        }
        assertArrayEquals(File(folder.root, "cms/media/content/c1.bin").readBytes(), file.readBytes())
    }

    @Test
    fun aForbiddenWithNotEnoughMoneyRaisesTheNoMoneyState() = runBlocking {
        register()
        val state by kodein.instance<StateHelper>()
        server.operator("nomoney")
        // After nomoney, the call gives null and StateHelper.noMoney is set. After money, the same
        // call gives 200 and the flag is cleared.
        assertEquals(null, api.updateProfile(GPSStatusProfileUpdate(null)))
        assertTrue(state.noMoney)
        server.operator("money")
        assertEquals(HttpStatusCode.OK, api.updateProfile(GPSStatusProfileUpdate(null))?.status)
        assertTrue(!state.noMoney)
    }

    @Test
    fun theSocketIdentifiesItselfAndCarriesACommandToTheHandler() = runBlocking {
        register()
        // Collects MsgSyncData payloads from the event bus; poll waits up to 10 s for the first.
        val received = ArrayBlockingQueue<Any?>(4)
        val eventBus by kodein.instance<EventBus>()
        eventBus.addListener(Events.MsgSyncData) { received.add(it) }
        val socket by kodein.instance<SocketManager>()
        socket.updateSocket()
        var answer = ""
        // Up to 100 tries 100 ms apart, about 10 s, until the server reports sending to one
        // player, which means the socket has connected.
        for (i in 0 until 100) {
            answer = server.operator("sync_all")
            if (answer.endsWith("to 1 player(s)")) break
            Thread.sleep(100)
        }
        assertTrue(answer, answer.endsWith("to 1 player(s)"))
        // sync_all must arrive as a ServerSyncData with all four flags true.
        assertEquals(ServerSyncData(true, true, true, true), received.poll(10, TimeUnit.SECONDS))
    }
}
