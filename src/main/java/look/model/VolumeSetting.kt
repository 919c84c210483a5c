/*
 * Serializable volume level with its silence-mode timing; neither field has a default.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class VolumeSetting(
    val volume: Long,
    val silenceMode: TimeModeSetting,
)
