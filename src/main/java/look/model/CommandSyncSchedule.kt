/*
 * Serializable command with no fields of its own; it only passes CommandType.SyncSchedule to
 * Command.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandSyncSchedule : Command(CommandType.SyncSchedule)
