package look.network.util

import io.ktor.client.features.logging.Logger
import look.utils.LogType

/**
 * Ktor's HTTP log, written to the library's log as Http lines.
 */
object LookHttpLogger : Logger {
    override fun log(message: String) = look.utils.Logger.log(LogType.Http, "HttpClient", message)
}
