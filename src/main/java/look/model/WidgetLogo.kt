/*
 * Holds one serializable widget's position, size, rotation and background, plus an image drawn
 * with its own transparency.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * Input may omit only rotationAngle and useImageSize, which default to null and false; bgColor and
 * bgTransparency are nullable but must still appear.
 */
@Serializable
data class WidgetLogo(
    override val id: String,
    override val title: String,
    override val enabled: Boolean,
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override val rotationAngle: Int? = null,
    override val bgColor: String?,
    override val bgTransparency: Int?,
    val useImageSize: Boolean = false,
    val transparency: Int,
    val image: Graphics
) : BaseWidget()
