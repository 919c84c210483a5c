/*
 * Serializable command with no fields of its own, always typed CommandType.DeleteConfig.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandDeleteConfig : Command(CommandType.DeleteConfig)
