/*
 * Serializable profile update carrying local IP and MAC addresses, defaulting to empty.
 */
package look.network

import kotlinx.serialization.Serializable
import look.model.MACAddressInfo

@Serializable
data class NetworkStatusProfileUpdate(
    val localIPAddress: String = "",
    val macAddresses: List<MACAddressInfo> = listOf()
) : BaseProfileUpdate()
