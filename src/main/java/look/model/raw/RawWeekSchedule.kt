/*
 * Serializable week-schedule variant of RawSchedule; schedule is optional and null when absent.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
internal data class RawWeekSchedule(
    override val type: String,
    val schedule: RawWeek? = null
) : RawSchedule()
