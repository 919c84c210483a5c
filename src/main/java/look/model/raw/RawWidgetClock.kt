/*
 * Holds the serialized form of a clock widget: the position, size and background fields overridden
 * from RawWidgetBase, plus the hour format, date visibility and text styling.
 */
package look.model.raw

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoded as RawWidgetBase, "clocks" is this type's tag. The four clock fields have no
 * defaults, so input without them fails to decode.
 */
@Serializable
@SerialName("clocks")
// DATA MODELS
data class RawWidgetClock(
    override val widgetId: String,
    override var title: String,
    override var enabled: Boolean,
    override var invalid: Boolean = false,

    override var x: Float = 0F,
    override var y: Float = 0F,
    override var width: Float = 0F,
    override var height: Float = 0F,

    override val rotationAngle: Int? = null,
    override var bgColor: String? = null,
    override var bgTransparency: Int = 0,

    // Additional
    val hourFormat: Int,
    val showDate: Boolean,
    val textColor: String,
    val textTransparency: Int
) : RawWidgetBase()
