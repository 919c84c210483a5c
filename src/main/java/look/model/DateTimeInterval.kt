/*
 * Serializable pair of start and end times, both held as Long.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class DateTimeInterval(
    val startTime: Long,
    val endTime: Long
)
