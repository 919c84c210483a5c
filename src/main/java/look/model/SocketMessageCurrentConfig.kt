/*
 * Carries a single string that kotlinx.serialization encodes and decodes under the key config.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class SocketMessageCurrentConfig(val config: String)
