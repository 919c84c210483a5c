/*
 * Maps each schedule kind to a string code; Week uses "schedule".
 */
package look.model

enum class ScheduleType(val type: String) {
    Cycle("cycle"),
    Week("schedule")
}
