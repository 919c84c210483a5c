package look.network.response

import kotlinx.serialization.Serializable

/**
 * Body of a 401: the salt the next auth hash is made with.
 */
@Serializable
data class ResponseUnauthorized(val salt: String? = null)
