/*
 * Holds shadow settings decoded by kotlinx.serialization; every field is nullable.
 */
package look.model.raw

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to defaults: enabled becomes false, all others null.
 */
@Serializable
data class RawShadow(
    val enabled: Boolean? = false,
    val offsetX: Float? = null,
    val offsetY: Float? = null,
    val blur: Float? = null,
    val color: String? = null,
    val opacity: Int? = null,
)
