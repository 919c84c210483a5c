/*
 * Describes a close button's size, position, colors, transparencies and optional rotation as a
 * kotlinx-serializable data class.
 */
package look.model.raw

import kotlinx.serialization.Serializable

/**
 * Fields that have defaults may be left out when decoding, and then take those defaults.
 */
@Serializable
data class RawCloseButton(

    val diameter: Float,

    val x: Float,
    val y: Float,

    val symbolColor: String,
    val symbolTransparency: Int = 100,
    val bgColor: String? = null,
    val bgTransparency: Int = 20,
    val rotationAngle: Int? = null
)
