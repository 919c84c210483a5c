/*
 * Serializable network snapshot; both fields have empty defaults, so input lacking them still
 * decodes.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkInterfacesInfo(
    val localIPAddress: String = "",
    val macAddresses: List<MACAddressInfo> = listOf(),
)
