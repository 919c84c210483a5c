/*
 * Serializable week keyed by _id, whose RawWeekTimelines payload may be absent (null).
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
data class RawWeek(
    val _id: String,
    val week: RawWeekTimelines? = null
)
