/*
 * Sealed base for decoded schedules, read and written through ScheduleSerializer instead of
 * generated code.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable(with = ScheduleSerializer::class)
sealed class RawSchedule {
    abstract val type: String
}
