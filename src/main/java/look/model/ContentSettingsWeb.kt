/*
 * Serializable ContentSettings subtype holding a single WebSettings value and nothing else.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentSettingsWeb(
    val webSettings: WebSettings,
) : ContentSettings()
