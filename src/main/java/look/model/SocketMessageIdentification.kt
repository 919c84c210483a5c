/*
 * Serializable data class holding one string field named _id.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class SocketMessageIdentification(val _id: String)
