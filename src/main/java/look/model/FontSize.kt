/*
 * Serializable value pairing a Float size with a fitToSize flag; neither field has a default, so
 * both are required when decoded.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class FontSize(val size: Float,
                    val fitToSize: Boolean)
