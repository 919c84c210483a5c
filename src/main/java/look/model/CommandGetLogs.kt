/*
 * A command with no data beyond its GetLogs type.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandGetLogs : Command(CommandType.GetLogs)
