/*
 * Serializable profile update carrying a single nullable GPS value.
 */
package look.network

import kotlinx.serialization.Serializable
import look.model.GpsM

@Serializable
data class GPSStatusProfileUpdate(
    val gps: GpsM?
) : BaseProfileUpdate()
