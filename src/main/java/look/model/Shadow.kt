/*
 * A serializable shadow made of x and y offsets, blur, a colour string and an integer opacity.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class Shadow(
    val offsetX: Float,
    val offsetY: Float,
    val blur: Float,
    val color: String,
    val opacity: Int,
)
