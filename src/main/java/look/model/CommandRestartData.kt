package look.model

import kotlinx.serialization.Serializable

/**
 * type is "soft" for a restart of the UI, anything else restarts the application.
 */
@Serializable
data class CommandRestartData(val type: String = "soft")
