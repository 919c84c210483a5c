/*
 * Serializable command with no fields of its own; it only passes CommandType.SyncContent to
 * Command.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandSyncContent : Command(CommandType.SyncContent)
