/*
 * Payload of an update-config command: the new configuration as one string.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class CommandUpdateConfigData(
    val config: String,
)
