/*
 * Serializable record of a close image's position, size, graphic and optional rotation.
 */
package look.model.raw

import kotlinx.serialization.Serializable
import look.model.Graphics

/**
 * rotationAngle may be left out when decoding, and it then defaults to null.
 */
@Serializable
data class RawCloseImage(
	val x: Float,
	val y: Float,
    val width: Float,
    val height: Float,
    val useImageSize: Boolean,
	val graphic: Graphics,
	val rotationAngle: Int? = null,
)
