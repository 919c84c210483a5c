/*
 * Serializable MAC address paired with its type; both fields are required.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class MACAddressInfo(
    val type: String,
    val address: String
)
