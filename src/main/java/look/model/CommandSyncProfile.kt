/*
 * Serializable command with no fields of its own; it only passes CommandType.SyncProfile to
 * Command.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandSyncProfile : Command(CommandType.SyncProfile)
