/*
 * Pairs an optional string with a flag; enabled defaults to false.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfigValue(
    val enabled: Boolean? = false,
    val value: String? = null
)
