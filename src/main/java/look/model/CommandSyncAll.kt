/*
 * Serializable command with no fields of its own; it only passes CommandType.SyncAll to Command.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandSyncAll : Command(CommandType.SyncAll)
