/*
 * A command with no data beyond its DeleteLogs type.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandDeleteLogs : Command(CommandType.DeleteLogs)
