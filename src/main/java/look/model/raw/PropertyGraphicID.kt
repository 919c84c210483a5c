/*
 * Pairs a serializable use flag with a String default; omitted keys fall back to the declared
 * constructor defaults.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class PropertyGraphicID (
    val use: Boolean = false,
    val default: String = ""
)
