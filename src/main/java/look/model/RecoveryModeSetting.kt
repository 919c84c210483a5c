/*
 * Serializable setting whose defaults, enabled with value 20, apply when constructed or decoded
 * without them.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
public data class RecoveryModeSetting(
        val isEnabled: Boolean = true,
        val value: Int = 20
)
