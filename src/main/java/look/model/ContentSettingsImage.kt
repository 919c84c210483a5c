/*
 * Serializable image content settings, holding a display mode, background color string and
 * transparency integer.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentSettingsImage(
    val mode: ContentMode,
    val bgColor: String,
    val bgTransparency: Int
) : ContentSettings()
