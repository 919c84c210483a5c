package look.model

import kotlinx.serialization.Serializable

/**
 * Statistics of one shown item: how long it was shown (showtime) and how many times (showtotal).
 */
@Serializable
sealed class StatInfo {
    abstract val showtime: Long
    abstract val showtotal: Long
}
