/*
 * Serializable pair of Float lat and lon values; both are required when decoded, and neither is
 * range-checked.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class GpsM(val lat: Float, val lon: Float)
