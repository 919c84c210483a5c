/*
 * Time helpers built on klock: the current time shifted by an offset, day shifts of a span, and
 * mapping klock weekdays to WeekDays.
 */
package look.utils

import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeSpan
import com.soywiz.klock.DayOfWeek
import com.soywiz.klock.days

import look.model.WeekDays

fun getCurrentTime(offset: DateTimeSpan): DateTimeSpan {
    val dt = DateTime.now() + offset
    // Only the time of day survives: at 23:30 with a one-hour offset, the result is a 00:30 span
    // and the date is dropped.
    return DateTimeSpan(hours = dt.hours, minutes = dt.minutes, seconds = dt.seconds)
}

fun getCurrentDateTime(offset: DateTimeSpan): DateTime {
    return DateTime.now() + offset
}

fun DateTimeSpan.prevDay(): DateTimeSpan = this - 1.days
fun DateTimeSpan.nextDay(): DateTimeSpan = this + 1.days

fun DateTime.getWeekDay(): WeekDays = when (this.dayOfWeek) {
    DayOfWeek.Monday -> WeekDays.Monday
    DayOfWeek.Tuesday -> WeekDays.Tuesday
    DayOfWeek.Wednesday -> WeekDays.Wednesday
    DayOfWeek.Thursday -> WeekDays.Thursday
    DayOfWeek.Friday -> WeekDays.Friday
    DayOfWeek.Saturday -> WeekDays.Saturday
    DayOfWeek.Sunday -> WeekDays.Sunday
}

/**
 * For an 18:00 span this gives 6 hours.
 */
fun DateTimeSpan.timeToDayEnd(): DateTimeSpan = (1.days - this)
