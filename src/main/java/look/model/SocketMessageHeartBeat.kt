/*
 * Serializable data class holding one Long timestamp value.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class SocketMessageHeartBeat(val timestamp: Long)
