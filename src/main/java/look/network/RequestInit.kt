/*
 * Serializable payload carrying deviceType and code, with deviceId defaulting to null.
 */
package look.network

import kotlinx.serialization.Serializable

@Serializable
data class RequestInit(
    val deviceType: String,
    val code: String,
    val deviceId: String? = null,
)
