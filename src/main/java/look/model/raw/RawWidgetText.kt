/*
 * Holds a text widget's raw, serializable data: the position, size, rotation and background fields
 * it overrides from RawWidgetBase, plus a fit-to-size flag and its text blocks.
 */
package look.model.raw

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under polymorphic encoding, kotlinx serialization writes "text" as this class's type name;
 * widgetId, title, enabled, fitToSize and blocks have no defaults, so decoding requires them.
 */
@Serializable
@SerialName("text")
data class RawWidgetText(
    override val widgetId: String,
    override var title: String,
    override var enabled: Boolean,
    override var invalid: Boolean = false,

    override var x: Float = 0f,
    override var y: Float = 0f,

    override var width: Float = 0f,
    override var height: Float = 0f,

    override val rotationAngle: Int? = null,

    override var bgColor: String? = null,
    override var bgTransparency: Int = 0,

    val fitToSize: Boolean,
    val blocks: List<TextBlock>,
) : RawWidgetBase()
