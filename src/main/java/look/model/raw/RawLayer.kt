/*
 * Holds one layer's raw decoded fields: geometry, styling, tags, and child layer and widget
 * references as string lists. Every property has a default, so decoding accepts input with missing
 * keys, and only content can be reassigned after construction.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class RawLayer(
    val layerId: String = "",
    val title: String = "",
    val enabled: Boolean = true,
    val isMain: Boolean = false,
    val contentMode: String = "",
    val x: Float = 0f, val y: Float = 0f, val width: Float = 0f, val height: Float = 0f,
    val radius: Int? = null, val rotationAngle: Int? = null,
    val bgColor: String = "", val bgTransparency: Int = 0,
    val layerTag: String = "", val widgetTag: String = "", val contentTag: String = "",
    var content: Content? = null,
    val hasWidgets: Boolean = false, val hasLayers: Boolean = false,
    val layers: List<String> = emptyList(), val widgets: List<String> = emptyList(),
    val muteEnabled: Boolean = false,
    val border: RawBorder? = null,
    val shadowSettings: RawShadow? = null
) {
    /**
     * Returns layerId unchanged, so a layer decoded without that key yields an empty string.
     */
    fun id() = layerId
}
