/*
 * Serializable value giving a close control's position, size, rotation and image, with a flag to
 * use the image's own size instead.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable data class CloseImage(val x: Float,
                                    val y: Float,
                                    val width: Float,
                                    val height: Float,
                                    val useImageSize: Boolean,
                                    val image: Graphics,
                                    val rotationAngle: Int? = null)
