/*
 * Serializable ContentSettings subtype pairing WebSettings with an optional local web server
 * address, null by default.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentSettingsPlugin(
    val webSettings: WebSettings,

    val localWebServerAddress: String? = null,

) : ContentSettings()
