package look.network.response

import kotlinx.serialization.Serializable

/**
 * Answer to POST devices: deviceId and salt once the code is bound to a device; wrongCode when the server
 * refuses the code, so that the player takes a new one.
 */
@Serializable
data class ResponseInit(
    val deviceId: String? = null,
    val salt: String? = null,
    val wrongCode: Boolean = false
) {
    fun isWrongCode(): Boolean = wrongCode
}
