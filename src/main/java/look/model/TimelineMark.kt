/*
 * Serializable id and tag pair; each field falls back to a fixed default string.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class TimelineMark(
    val id: String = "TimelineDefaultID",
    val tag: String = "TimelineDefaultTAG",
)
