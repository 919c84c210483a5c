/*
 * Serializable holder for three optional modifier properties, each null when absent from decoded
 * input.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class ModifierProperties(
    val enabled: PropertyEnabled? = null,
    val text: PropertyText? = null,
    val graphicId: PropertyGraphicID? = null
)
