/*
 * Serializable ContentSettings subtype carrying a mute flag; noUI falls back to false when it is
 * missing from the decoded input.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
public data class ContentSettingsAudio(
    val isMute: Boolean,
    val noUI: Boolean = false
) : ContentSettings()
