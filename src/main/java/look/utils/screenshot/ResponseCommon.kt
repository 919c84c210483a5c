package look.utils.screenshot

import kotlinx.serialization.Serializable

/**
 * The fields every answer of the server's request API carries.
 */
@Serializable
sealed class ResponseCommon {
    abstract val serverVersion: String
    abstract val requestId: String
    abstract val date: String
}
