/*
 * Serializable webhook settings, disabled by default and of type start.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class WebhookData(
    val enabled: Boolean = false,
    val type: WebhookType = WebhookType.start,
)
