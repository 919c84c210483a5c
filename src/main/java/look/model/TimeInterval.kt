package look.model

import com.soywiz.klock.DateTimeSpan
import kotlinx.serialization.Serializable

/**
 * 时间段
 * */
@Serializable
data class TimeInterval(
    @Serializable(with = DateTimeSpanSerializer::class)
    val startTime: DateTimeSpan,
    @Serializable(with = DateTimeSpanSerializer::class)
    val endTime: DateTimeSpan
)
