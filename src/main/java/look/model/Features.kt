/*
 * Serializable pair of flags: video duration control defaults on, audio off.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class Features(
    val controlVideoContentDuration: Boolean = true,
    val controlAudioContentDuration: Boolean = false
)
