/*
 * A serializable command with no payload, fixed to the SyncWidget type.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandSyncWidget : Command(CommandType.SyncWidget)
