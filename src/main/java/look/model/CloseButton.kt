/*
 * Holds a close button's diameter, position, symbol and background colors, transparencies and
 * optional rotation as a serializable value.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization fills in the declared defaults when input omits symbolTransparency,
 * bgColor, bgTransparency or rotationAngle.
 */
@Serializable
data class CloseButton(
    val diameter: Float,
    val x: Float,
    val y: Float,
    val symbolColor: String,
    val symbolTransparency: Int = 100,
    val bgColor: String? = null,
    val bgTransparency: Int = 20,
    val rotationAngle: Int? = null,
)
