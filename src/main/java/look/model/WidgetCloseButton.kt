/*
 * Holds a serializable close-button widget: the BaseWidget position, size, rotation and background
 * values it overrides, plus a diameter, a symbol color and transparency, an optional image and an
 * optional action.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * When decoding, title and rotationAngle may be missing and take their defaults; the other
 * properties have no defaults, so they are required unless the format's configuration relaxes
 * this.
 */
@Serializable
data class WidgetCloseButton(
    override val id: String,
    override val title:String = "",
    override val enabled: Boolean,
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override val rotationAngle: Int? = null,
    override val bgColor:String?,
    override val bgTransparency: Int?,
    val diameter:Float,
    val symbolColor:String?,
    val symbolTransparency:Int?,
    val closeImage: CloseImage?,
    val action: CloseableBaseAction?
) :  BaseWidget()
