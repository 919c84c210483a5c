/*
 * Seven days from Monday to Sunday, each able to give the day after it.
 */
package look.model

enum class WeekDays() {
    Monday,
    Tuesday,
    Wednesday,
    Thursday,
    Friday,
    Saturday,
    Sunday;

    /**
     * Sunday wraps to Monday, so repeated calls cycle through the week.
     */
    fun next(): WeekDays {
        return when (this) {
            Monday -> Tuesday
            Tuesday -> Wednesday
            Wednesday -> Thursday
            Thursday -> Friday
            Friday -> Saturday
            Saturday -> Sunday
            Sunday -> Monday
        }
    }
}
