/*
 * Serializable command tagged CommandType.Restart, carrying its payload as CommandRestartData.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandRestart(val data: CommandRestartData): Command(CommandType.Restart)
