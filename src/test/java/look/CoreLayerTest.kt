/*
 * Checks two core steps under Robolectric: reading an override file into AppConfigData, and
 * LookLibAndroid.init wiring config, auth and model through the Kodein container into storage.
 * Each test builds a fresh config rooted in the rule's temporary folder. The auth check rebuilds
 * the expected hash with sha256Hex and then reads it back through a second RepositoryAuthDataImpl.
 * The model check stores a script, resets the cache and reloads it through the repository.
 */
package look

import android.app.Application
import look.data.memorycache.CacheConfig
import look.data.memorycache.CacheModel
import look.model.APP_TYPE
import look.model.AppConfigData
import look.model.FolderConfig
import look.model.Script
import look.repository.RepositoryAuthData
import look.repository.RepositoryModel
import look.repository.impl.RepositoryAuthDataImpl
import look.data.memorycache.ModelInstance
import look.utils.kodein
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.kodein.di.erased.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreLayerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Each call gives a new AppConfigData rooted in the same temporary folder, so both calls share
     * one configPath and the second write in the first test replaces the first file.
     */
    private fun config() = AppConfigData(extendedPackage = "hk.norlelor.lookplayer").apply {
        folderConfig = FolderConfig(folder.root.absolutePath)
    }

    /**
     * Joins the hex strings, turns each pair of digits into a byte, hashes those bytes with
     * SHA-256 and prints the digest as lowercase hex. For example, "a1" and "b2" hash the two
     * bytes 0xa1 and 0xb2. A non-hex digit makes toInt(16) throw.
     */
    private fun sha256Hex(vararg hex: String): String = MessageDigest.getInstance("SHA-256")
        .digest(hex.joinToString("").chunked(2).map { it.toInt(16).toByte() }.toByteArray())
        .joinToString("") { "%02x".format(it) }

    @Test
    fun cfgJsonOverridesTheConfigAndAMalformedOneChangesNothing() {
        val data = config()
        File(data.folderConfig.rootFolder).mkdirs()
        // Only enabled entries should apply: server_url and app_type are enabled, while the
        // disabled socket_url must leave socketUrl at its earlier value.
        File(data.folderConfig.configPath).writeText(
            """{"server_url":{"enabled":true,"value":"http://127.0.0.1:8080/api/v0/"},
               "app_type":{"enabled":true,"value":"${APP_TYPE.MARKET.title}"},
               "socket_url":{"enabled":false,"value":"10.0.0.1:1"}}""")
        LookLibAndroid.validateConfigurationData(data)
        assertEquals("http://127.0.0.1:8080/api/v0/", data.serverUrl)
        assertEquals("127.0.0.1:8987", data.socketUrl)
        assertEquals(APP_TYPE.MARKET, data.appType)

        val untouched = config()
        // Truncated JSON must not throw, and must leave the compared fields equal to those of a
        // default AppConfigData. The folder already exists from the mkdirs above.
        File(untouched.folderConfig.configPath).writeText("""{"server_url":{"enabled":true,""")
        LookLibAndroid.validateConfigurationData(untouched)
        assertEquals(AppConfigData().serverUrl, untouched.serverUrl)
        assertEquals(AppConfigData().appType, untouched.appType)
    }

    @Test
    fun initStoresConfigAuthAndModelInTheDatabase() {
        val data = config()
        LookLibAndroid().init(RuntimeEnvironment.getApplication(), data)
        assertEquals(data.serverUrl, CacheConfig.data.serverUrl)

        val auth by kodein.instance<RepositoryAuthData>()
        val code = auth.activationCode
        auth.updateDeviceIDAndSalt("a1b2c3", "d4e5")
        // Two rounds: the activation code's bytes plus the device id are hashed, then the
        // resulting hex digest plus the salt is hashed again.
        val expected = sha256Hex(sha256Hex(code, "a1b2c3"), "d4e5")
        assertEquals(expected, auth.hash)
        assertTrue(auth.isInitialized())
        // A separate instance that runs init() reads the same hash, so the value was stored, not
        // only held by the injected object.
        assertEquals(expected, RepositoryAuthDataImpl().apply { init() }.hash)

        val repositoryModel by kodein.instance<RepositoryModel>()
        val cacheModel by kodein.instance<CacheModel>()
        repositoryModel.updateModel(ModelInstance(scripts = mutableMapOf("s1" to Script(scriptID = "s1", title = "Lobby"))))
        // Resetting between store and reload makes the final check read what init() brought back,
        // not what updateModel left in memory.
        cacheModel.reset()
        repositoryModel.init()
        assertEquals("Lobby", cacheModel.data.scripts["s1"]?.title)
    }
}
