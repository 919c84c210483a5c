/*
 * Pairs a script id with the inherited StatInfo showtime and showtotal counters, both defaulting
 * to zero.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ScriptStat(
    val scriptId: String,
    override val showtime: Long = 0,
    override val showtotal: Long = 0,
) : StatInfo()
