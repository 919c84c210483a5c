/*
 * Serializable data class holding one error text string.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class SocketMessageError(val error: String)
