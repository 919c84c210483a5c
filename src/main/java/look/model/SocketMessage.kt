package look.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One message of the socket, either way: its type (SocketMessageTypeClient/Server) and its data.
 */
@Serializable
data class SocketMessage(val type: String, val data: JsonElement? = null)
