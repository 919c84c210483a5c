/*
 * Holds one layer's geometry, styling and content as a serializable record, referring to child
 * layers and widgets only by string lists.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing keys; only layerTag and widgetTag
 * are var.
 */
@Serializable
data class Layer(
    val layerId: String = "",
    val title: String = "",
    val enabled: Boolean = true,
    val isMain: Boolean = false,
    val contentMode: String = "",
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f,
    val radius: Int? = null,
    val rotationAngle: Int? = null,
    val bgColor: String = "",
    val bgTransparency: Int = 0,
    var layerTag: String = "",
    var widgetTag: String = "",
    val contentTag: String = "",
    val content: ContentData? = null,
    val hasWidgets: Boolean = false,
    val hasLayers: Boolean = false,
    val layers: List<String> = emptyList(),
    val widgets: List<String> = emptyList(),
    val muteEnabled: Boolean = false,
    val border: Border? = null,
    val shadow: Shadow? = null
) {
    /**
     * Returns an empty string when layerId kept its default.
     */
    fun id(): String = layerId
}
