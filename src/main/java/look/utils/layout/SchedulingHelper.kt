/*
 * Tracks which timeline and cycle of the cached schedule apply right now, and keeps one timer
 * armed to re-evaluate at the next boundary. updateSchedule reads the schedule type and today's
 * timeline from the cache model. It picks the active cycle, or else the upcoming one, and stores
 * the result in fields that the getters expose. Each timer firing runs updateSchedule again and
 * then posts a cycle-change event, so evaluation re-arms itself until pause or release stops the
 * timer. init registers the helper as a content listener so that content status changes can also
 * trigger re-evaluation.
 */
package look.utils.layout

import com.soywiz.klock.DateTimeSpan
import com.soywiz.klock.TimeSpan
import com.soywiz.klock.days
import look.data.memorycache.CacheModel
import look.model.Events
import look.model.Schedule
import look.model.ScheduleCycleData
import look.model.ScheduleType
import look.model.Timeline
import look.model.WeekDays
import look.model.util.getTimeline
import look.utils.EventBus
import look.utils.Timer
import look.utils.getWeekDay
import look.utils.items.ContentManager
import look.utils.items.Validator
import look.utils.kodein
import look.utils.nextDay
import look.utils.timeToDayEnd
import org.kodein.di.erased.instance

class SchedulingHelper : ContentManager.StatusListener {
    private val cacheModel: CacheModel by kodein.instance()
    private val eventBus: EventBus by kodein.instance()
    private val settingsManager: SettingsManager by kodein.instance()
    private val contentManager: ContentManager by kodein.instance()
    /**
     * Shared by every scheduling path; updateCycleTimer stops it before each start, so at most one
     * callback is pending.
     */
    private val timer = Timer()

    private var currentCycle: ScheduleCycleData? = null
    private var currentTimeline: Timeline? = null
    private var scheduleType: ScheduleType = ScheduleType.Cycle

    private val validator: Validator = Validator()

    fun getScheduleType(): ScheduleType = scheduleType

    fun setScheduleType(type: ScheduleType) {
        scheduleType = type
    }

    fun getCurrentTimeline(): Timeline? {
        return currentTimeline
    }

    fun setCurrentTimeline(timeline: Timeline?) {
        currentTimeline = timeline
    }

    fun getCurrentCycle(): ScheduleCycleData? {
        return currentCycle
    }

    fun setCurrentCycle(cycle: ScheduleCycleData?) {
        currentCycle = cycle
    }

    fun init() {
        contentManager.addListener(this)
    }

    fun pause() {
        timer.stop()
    }

    fun release() {
        currentTimeline = null
        currentCycle = null
        timer.stop()
    }

    /**
     * Always re-arms the timer. The target is the end of the active cycle if there is one,
     * otherwise the start of the next cycle, otherwise the end of the day, when the following
     * day's timeline is looked up.
     */
    fun updateSchedule() {
        val time = settingsManager.getCurrentTime()
        scheduleType = cacheModel.data.schedule.type

        val timeline = findCurrentTimeline(cacheModel.data.schedule)
        if (timeline != null) {
            currentTimeline = timeline
            val cycle = findCurrentCycle(timeline, time)
            var handled = false
            if (cycle != null) {
                // timeToEnd receives a fresh reading of the current time, not the earlier value of
                // time.
                updateCycleTimer(timeToEnd(cycle, settingsManager.getCurrentTime()))
                currentCycle = cycle
                handled = true
            } else {
                val nextCycle = findNextCycle(timeline, time)
                if (nextCycle != null) {
                    updateCycleTimer(timeToStart(nextCycle, settingsManager.getCurrentTime()))
                    currentCycle = null
                    handled = true
                }
            }
            // This is reached when no cycle is active and none is upcoming. In Week mode that
            // happens after the day's last valid cycle, because findNextCycle does not wrap around
            // there.
            if (!handled) {
                updateCycleTimer(time.timeToDayEnd().totalMilliseconds.toLong())
                currentCycle = null
            }
        } else {
            updateCycleTimer(time.timeToDayEnd().totalMilliseconds.toLong())
            currentTimeline = null
            currentCycle = null
        }
    }

    /**
     * Advances from today six times and keeps each day's timeline once, in order of first
     * appearance. Today's own step is never examined.
     */
    fun getNextTimelineOrder(): List<Timeline> {
        val schedule = cacheModel.data.schedule
        var today = settingsManager.getCurrentDateTime().getWeekDay()
        val ret: MutableList<Timeline> = mutableListOf()

        repeat(6) {
            today = today.next()
            val timeline = findCurrentTimeline(schedule, today)
            if (timeline != null && !ret.contains(timeline)) {
                ret.add(timeline)
            }
        }

        return ret
    }

    /**
     * The default weekday is computed from the settings clock on each call.
     */
    private fun findCurrentTimeline(
            schedule: Schedule,
            today: WeekDays = settingsManager.getCurrentDateTime().getWeekDay()
    ): Timeline? =
            schedule.getTimeline(today)

    private fun updateCycleTimer(millis: Long) {
        timer.stop()
        timer.start(millis) {
            updateSchedule()
            notifyCycleChanged()
        }
    }

    private fun notifyCycleChanged() {
        eventBus.sendInternalEvent(Events.MsgCycleChange)
    }

    /**
     * A cycle with start before end matches on [start, end). Otherwise it matches only from its
     * start onward, so with start 22:00, a time of 01:00 fails time >= startTime. When cycles
     * overlap, the earliest start wins.
     */
    private fun findCurrentCycle(timeline: Timeline?, time: DateTimeSpan): ScheduleCycleData? =
            timeline
                    ?.cycles
                    ?.filter {
                        validator.isValidCycle(it)
                    }
                    ?.filter {
                        if (it.startTime < it.endTime) {
                            time >= it.startTime && time < it.endTime
                        } else {
                            time >= it.startTime && it.endTime.nextDay() > time
                        }
                    }
                    ?.minWithOrNull(compareBy(ScheduleCycleData::startTime))

    /**
     * Only Cycle mode falls back to findBefore, returning an already-passed cycle so the schedule
     * wraps to it.
     */
    private fun findNextCycle(timeline: Timeline?, time: DateTimeSpan): ScheduleCycleData? =
            when (scheduleType) {
                ScheduleType.Cycle ->
                        findEqual(timeline, time) ?: findAfter(timeline, time) ?: findBefore(timeline, time)
                ScheduleType.Week -> findEqual(timeline, time) ?: findAfter(timeline, time)
            }

    /**
     * Picks cycles starting exactly at time, preferring the highest position when several match.
     */
    private fun findEqual(timeline: Timeline?, time: DateTimeSpan): ScheduleCycleData? =
            timeline
                    ?.cycles
                    ?.filter {
                        validator.isValidCycle(it)
                    }
                    ?.filter {
                        it.startTime == time
                    }
                    ?.maxWithOrNull(compareBy(ScheduleCycleData::position))

    private fun findAfter(timeline: Timeline?, time: DateTimeSpan): ScheduleCycleData? =
            timeline
                    ?.cycles
                    ?.filter {
                        validator.isValidCycle(it)
                    }
                    ?.filter {
                        it.startTime > time
                    }
                    ?.minWithOrNull(
                            Comparator { obj, other ->
                                if (obj.startTime == other.startTime) {
                                    other.position.compareTo(obj.position)
                                } else {
                                    obj.startTime.compareTo(other.startTime)
                                }
                            }
                    )

    /**
     * Returns the earliest-starting cycle among those already passed, not the most recent one.
     */
    private fun findBefore(timeline: Timeline?, time: DateTimeSpan): ScheduleCycleData? =
            timeline
                    ?.cycles
                    ?.filter {
                        validator.isValidCycle(it)
                    }
                    ?.filter {
                        it.startTime < time
                    }
                    ?.minWithOrNull(
                            Comparator { obj, other ->
                                if (obj.startTime == other.startTime) {
                                    other.position.compareTo(obj.position)
                                } else {
                                    obj.startTime.compareTo(other.startTime)
                                }
                            }
                    )

    /**
     * In an overnight cycle after its start, Cycle mode counts to the end time via nextDay, while
     * Week mode stops at day end. The else branch is plain subtraction: start 09:00, end 17:00,
     * time 10:30 gives 6.5 h, which is 23,400,000 ms.
     */
    private fun timeToEnd(cycle: ScheduleCycleData, time: DateTimeSpan) =
            // A cycle that starts later than it ends runs past midnight
            (if (cycle.startTime > cycle.endTime && time >= cycle.startTime) {
                if (ScheduleType.Cycle == scheduleType) {
                    cycle.endTime.nextDay() - time
                } else {
                    time.timeToDayEnd()
                }
            } else {
                cycle.endTime - time
            }).totalMilliseconds.toLong()

    /**
     * The first branch covers a cycle later today: start 14:00 with time 12:15 gives 1 h 45 min,
     * which is 6,300,000 ms.
     */
    private fun timeToStart(cycle: ScheduleCycleData, time: DateTimeSpan) =
            when {
                cycle.startTime > time -> cycle.startTime - time
                cycle.startTime > cycle.endTime -> 1.days - (time - cycle.startTime)
                else -> cycle.startTime.nextDay() - time
            }.totalMilliseconds.toLong()

    /**
     * Download progress does not affect scheduling.
     */
    override fun onDownloadStatus(id: String, progress: Long, isDownloading: Boolean) {}

    /**
     * With an active cycle, only a change to that cycle's id re-evaluates the schedule. The let
     * returns Unit, so the elvis fallback is skipped. With no active cycle, a change to any
     * content that reports isCycle re-evaluates.
     */
    override fun contentStatusChanged(id: String) {
        currentCycle?.let {
            if (it.cycleId == id) {
                updateSchedule()
            }
        } ?: contentManager.getContent(id)?.let {
            if (it.isCycle()) {
                updateSchedule()
            }
        }
    }
}
