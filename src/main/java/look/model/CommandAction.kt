/*
 * Wraps action data in a serializable command whose type is always CommandType.Action.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandAction(val data: CommandActionData) : Command(CommandType.Action)
