/*
 * Resolves a schedule's timeline for each weekday and flattens all timeline cycles into a map
 * keyed by cycle id. It also provides converters to CycleData and ContentData.
 */
package look.model.util

import look.model.BaseCycleData
import look.model.ContentData
import look.model.ContentType
import look.model.CycleData
import look.model.ScheduleCycleData
import look.model.Schedule
import look.model.Timeline
import look.model.WeekDays

fun Schedule.getTimeline(day: WeekDays): Timeline? {
    // Returns null when the day has no entry or when the entry's id matches no timeline.
    val mark = week[day]
    val timeline = mark?.let { timelines[it.id] }
    return timeline
}

fun Schedule.cycleMap(): Map<String, CycleData> {
    val mutableMap = mutableMapOf<String, CycleData>()
    for (timeline in timelines.values)
        for (timesData in timeline.cycles)
            // If a cycle id appears in several timelines, the last one iterated wins.
            mutableMap[timesData.cycleId] = timesData.toCycleData()
    return mutableMap
}

fun ScheduleCycleData.toCycleData(): CycleData = CycleData(cycleId, contentTag, blocked, lifetime, rule, contents)

/**
 * Carries the cycle's blocked, lifetime and rule settings over, tagged as Cycle content.
 */
fun BaseCycleData.toContentData() = ContentData(cycleId, type = ContentType.Cycle,
        blocked = blocked, lifetime = lifetime, rule = rule, contentTag = contentTag)
