/*
 * Holds the same three optional fields as plain Boolean and String values, each defaulting to
 * null.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class ModifierPropertiesSocketCommand(
    val enabled: Boolean? = null,
    val text: String? = null,
    val graphicId: String? = null
)
