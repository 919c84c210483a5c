/*
 * Serializable per-content statistics record, keyed by contentId, that overrides StatInfo's
 * showtime and showtotal, both defaulting to zero.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ContentStat(
    val contentId: String,
    override val showtime: Long = 0,
    override val showtotal: Long = 0,
): StatInfo()
