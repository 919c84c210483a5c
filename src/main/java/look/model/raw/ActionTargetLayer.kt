/*
 * Serializable layer target identified by scene and layer ids; every property has a default, so
 * decoding tolerates missing keys.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class ActionTargetLayer(
    val sceneId: String = "",
    val layerId: String = "",
    val isPlaylist: Boolean = false
)
