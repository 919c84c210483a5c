/*
 * A command with no data beyond its SendConfig type.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandSendConfig : Command(CommandType.SendConfig)
