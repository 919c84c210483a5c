/*
 * Serializable settings record where every field has a default, so kotlinx.serialization can
 * decode input that omits any of them.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ForeignAppSetting(
    val isEnabled: Boolean = false,
    val appName: String = "",
    val idleTimeout: Int = 0
)
