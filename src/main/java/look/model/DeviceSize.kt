/*
 * Serializable width and height pair, both stored as Int.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceSize(
    val width: Int,
    val height: Int
)
