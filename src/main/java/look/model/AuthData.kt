/*
 * Serializable, all-nullable holder of device authentication values.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthData (

    val deviceID: String? = null,

    val activationCode: String? = null,

    val privateKey: String? = null,

    val salt: String? = null,

    val hash: String? = null,

    val sid: String? = null

) {
    fun isInitialized(): Boolean {
        // Empty strings count as missing; salt, activationCode and sid are not required.
        return !privateKey.isNullOrEmpty() && !hash.isNullOrEmpty() && !deviceID.isNullOrEmpty()
    }
}
