package look.model

import kotlinx.serialization.Serializable

/**
 * @param color border color.
 * @param width border width.
 * @param opacity border opacity.
 */
@Serializable
data class Border(
    val color: String,
    val width: Float,
    val opacity: Int
)
