/*
 * Builds one CIO HTTP client with logging, JSON and five-minute timeouts, wraps it in an API
 * implementation, and forwards socket calls to an injected SocketManager. Client and api exist
 * from construction; the socket starts only on init and closes on release.
 */
package look.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.features.HttpTimeout
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.features.logging.LogLevel
import io.ktor.client.features.logging.Logging
import look.data.memorycache.CacheConfig
import look.network.impl.ClientAPI
import look.network.util.LookHttpLogger
import look.utils.CoroutineUtil
import look.utils.kodein
import look.utils.socket.SocketManager
import org.kodein.di.erased.instance

class NetworkManager() {
    private val coroutineHelper: CoroutineUtil by kodein.instance()

    private val socketManager: SocketManager by kodein.instance()

    val client: HttpClient = initClient()
    /**
     * Must stay below client, since property initializers run in order and client would otherwise
     * not yet be set.
     */
    val api: API = ClientAPI(client)

    fun init() {
        socketManager.init()
    }

    private fun initClient() = HttpClient(CIO) {
        install(Logging) {
            level = this@NetworkManager.logLevel
            logger = LookHttpLogger
        }
        // Request bodies that are models go out as JSON.
        install(JsonFeature) {
            serializer = KotlinxSerializer()
        }
        install(HttpTimeout) {
            connectTimeoutMillis = 300_000L
            requestTimeoutMillis = 300_000L
        }
        // Non-2xx responses return normally instead of throwing, so callers must check the status.
        expectSuccess = false
        followRedirects = true
    }

    suspend fun updateSocket() {
        socketManager.updateSocket()
    }

    fun updateNWState(state: Boolean) {
        socketManager.updateNWState(state)
    }

    internal val logLevel: LogLevel
        get() = if (CacheConfig.data.logLevel == look.model.LogLevel.INFO)
            LogLevel.NONE
        else
            LogLevel.ALL

    fun release() {
        socketManager.closeSocket()
    }
}
