/*
 * Holds a logo widget's serializable state: the position, size, color and flag fields it overrides
 * from RawWidgetBase, plus image-size, transparency and optional graphic settings.
 */
package look.model.raw

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import look.model.Graphics

/**
 * Under polymorphic serialization the discriminator value "logo" selects this class; widgetId,
 * title, enabled and transparency have no defaults, so decoding fails when any is missing.
 */
@Serializable
@SerialName("logo")
data class RawWidgetLogo(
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
    val useImageSize: Boolean = false,
    val transparency: Int,
    val graphic: Graphics? = null
) : RawWidgetBase()
