/*
 * Serializable data whose fields all have defaults, so input may omit any of them.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class LabelData(
    val isEnabled: Boolean = false,
    val logo: String = "",
    val color: String = ""
)
