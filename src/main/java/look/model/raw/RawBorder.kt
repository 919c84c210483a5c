/*
 * Serializable border settings; absent fields decode as false (enabled) or null.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class RawBorder(
    val enabled: Boolean? = false,
    val color: String? = null,
    val width: Float? = null,
    val opacity: Int? = null
)
