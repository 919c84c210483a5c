/*
 * Serializable record for one cycle, carrying its start and end times, position, content tag and
 * contents, optional layout and rule references, flags, and validFrom/validTill values.
 */
package look.model.raw

import kotlinx.serialization.Serializable
import look.model.ContentRule

/**
 * When decoding, startTime, endTime and contentTag must be present and all other fields fall back
 * to their defaults; contents is a var, so it can be swapped after construction.
 */
@Serializable
data class Cycle(
    val cycleId: String = "",
    val startTime: String,
    val endTime: String,
    val cyclePosition: Long = 0,
    val contentTag: String,
    var contents: List<Content> = emptyList(),
    val layoutTag: String? = null,
    val layoutId: String? = null,
    val blocked: Boolean = false,
    val validateTime: Boolean = false,
    val rule: ContentRule? = null,
    val validTill: Long? = null,
    val validFrom: Long? = null,
)
