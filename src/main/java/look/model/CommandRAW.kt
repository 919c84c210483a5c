package look.model

import kotlinx.serialization.json.JsonElement

/**
 * A command whose data is kept as raw JSON instead of a typed command class.
 */
data class CommandRAW(
    val command: String,
    val commandData: JsonElement? = null
)
