/*
 * Serializable action payload with an action id and optional modified properties that default to
 * null when omitted.
 */
package look.model

import kotlinx.serialization.Serializable
import look.model.raw.ModifierPropertiesSocketCommand

@Serializable
data class CommandActionData(val actionId: String, val modifiedProperties: ModifierPropertiesSocketCommand? = null)
