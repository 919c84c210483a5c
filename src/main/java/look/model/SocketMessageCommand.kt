package look.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Data of a "command" message: the command string (CommandType values), its data and the id the answer
 * names.
 */
@Serializable
data class SocketMessageCommand(val command: String, val commandData: JsonElement? = null, val commandId: String = "")
