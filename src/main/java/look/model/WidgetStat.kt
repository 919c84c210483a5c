/*
 * Serializable display statistics for one widget, with both counters defaulting to zero.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class WidgetStat(
    val widgetId: String,
    override val showtime: Long = 0, //时长
    override val showtotal: Long = 0 //展示次数
) : StatInfo()
