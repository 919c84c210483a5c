/*
 * Serializable widget target identified by scene and widget ids; both default, so absent keys
 * still decode.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class ActionTargetWidget(
    val sceneId: String = "",
    val widgetId: String = ""
)
