package look.model

import kotlinx.serialization.Serializable

/**
 * Data of the answer to a command: what was accepted and the command's id.
 */
@Serializable
data class SocketMessageCommandResponseInfo(val type: String, val commandId: String)
