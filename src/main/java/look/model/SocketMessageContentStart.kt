/*
 * Carries a single string that kotlinx.serialization encodes and decodes under the key _id.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class SocketMessageContentStart(val _id: String)
