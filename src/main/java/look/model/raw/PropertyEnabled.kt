/*
 * Serializable pair of a use flag and a Boolean default, both false when their keys are omitted.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class PropertyEnabled (
    val use: Boolean = false,
    val default: Boolean = false
)
