package look.model.raw

import kotlinx.serialization.Serializable

/**
 * Represents a time window record with a startTime and an endTime.
 */
@Serializable
data class RawTimeInterval(val startTime: String, val endTime: String)
