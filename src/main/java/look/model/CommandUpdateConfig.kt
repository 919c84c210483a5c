/*
 * A serializable update-config command whose payload is carried in data.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandUpdateConfig(
    val data: CommandUpdateConfigData,
) :
    Command(CommandType.UpdateConfig)
