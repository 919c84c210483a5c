/*
 * Decoded form of one scene, keeping landscape and portrait widgets and layers in separate lists.
 */
package look.model.raw

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RawScene(
    @SerialName("sceneId") val _id: String = "",
    val title: String? = null,
    val landscapeWidgets: List<RawWidgetBase> = emptyList(),
    val portraitWidgets: List<RawWidgetBase> = emptyList(),
    val landscapeLayers: List<RawLayer> = emptyList(),
    val portraitLayers: List<RawLayer> = emptyList(),
    val layerTag: String = "",
    val widgetTag: String = "",
    val isMain: Boolean = false,
)
