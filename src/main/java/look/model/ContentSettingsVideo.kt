/*
 * Serializable ContentSettings subtype whose only field is a mute flag.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentSettingsVideo(
    val isMute: Boolean,
) : ContentSettings()
