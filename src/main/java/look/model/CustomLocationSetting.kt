/*
 * Serializable setting holding an on/off flag and an optional GpsM value, disabled and empty by
 * default.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomLocationSetting(
    val isEnabled: Boolean = false,
    val value: GpsM? = null
)
