/*
 * A command with no data beyond its DeleteUnusedContent type.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandDeleteUnusedContent : Command(CommandType.DeleteUnusedContent)
