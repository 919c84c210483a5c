/*
 * Serializable content settings variant that carries only a content type value.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentSettingsNone(
    val type: ContentType
) : ContentSettings()
