/*
 * Groups an optional RawTimeLineMark for each day of the week into one serializable value.
 */
package look.model.raw

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding accept input that leaves out any day.
 */
@Serializable
data class RawWeekTimelines(
    val monday: RawTimeLineMark? = null,
    val tuesday: RawTimeLineMark? = null,
    val wednesday: RawTimeLineMark? = null,
    val thursday: RawTimeLineMark? = null,
    val friday: RawTimeLineMark? = null,
    val saturday: RawTimeLineMark? = null,
    val sunday: RawTimeLineMark? = null
)
