/*
 * Serializable StatInfo for one cycleId, with both show counters starting at zero.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class CycleStat(
   val cycleId: String,
   override val showtime: Long = 0,
   override val showtotal: Long = 0
) : StatInfo()
