/*
 * Holds one serializable scene whose widgets and layers are kept in separate landscape and
 * portrait lists.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when input omits any field.
 */
@Serializable
data class Scene(
    val id: String = "",
    val title: String?= null,
    val isMain: Boolean = false,
    var layerTag: String = "",
    var widgetTag: String = "",
    val landscapeWidgets: List<BaseWidget> = emptyList(),
    val portraitWidgets: List<BaseWidget> = emptyList(),
    val landscapeLayers: List<Layer> = emptyList(),
    val portraitLayers: List<Layer> = emptyList()

)
