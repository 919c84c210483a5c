/*
 * Serializable webhook settings; omitted fields decode as disabled with no type.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class Webhook(
    val enabled: Boolean = false,
    val type: String? = null
)
