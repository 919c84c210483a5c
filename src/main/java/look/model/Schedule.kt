/*
 * Describes a serializable schedule holding a weekday-to-timeline-mark map and a map of timelines
 * keyed by string; the default builder keys each timeline by its mark id, so a day's mark leads to
 * its timeline.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class Schedule(
    val id: String = "ScheduleDefaultID",
    val type: ScheduleType = ScheduleType.Cycle,
    val week: MutableMap<WeekDays, TimelineMark> = mutableMapOf(),
    val timelines: MutableMap<String, Timeline> = mutableMapOf(),
){
    companion object {
        // Builds a schedule with a single timeline assigned to every day of the week.
        fun default(cycles:List<ScheduleCycleData> = emptyList()):Schedule{
            val schedule = Schedule()

            val timeline = Timeline(cycles = cycles)
            // Keying by the mark's id lets a weekday's mark be resolved back to this timeline.
            schedule.timelines[timeline.mark.id] = timeline
            // All seven days get the same mark, so every day shares one timeline.
            schedule.week[WeekDays.Monday] = timeline.mark
            schedule.week[WeekDays.Tuesday] = timeline.mark
            schedule.week[WeekDays.Wednesday] = timeline.mark
            schedule.week[WeekDays.Thursday] = timeline.mark
            schedule.week[WeekDays.Friday] = timeline.mark
            schedule.week[WeekDays.Saturday] = timeline.mark
            schedule.week[WeekDays.Sunday] = timeline.mark
            return schedule
        }
    }
}
