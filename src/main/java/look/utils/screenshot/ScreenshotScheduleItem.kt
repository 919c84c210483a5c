/*
 * Holds one scheduled screenshot: a label paired with its planned time span.
 */
package look.utils.screenshot

import com.soywiz.klock.DateTimeSpan
import kotlinx.serialization.Serializable
import look.model.DateTimeSpanSerializer

/**
 * The span field is serialized through DateTimeSpanSerializer, set by its own annotation.
 */
@Serializable
data class ScreenshotScheduleItem(
    val plannedLabel: String,
    @Serializable(DateTimeSpanSerializer::class)
    val plannedTime: DateTimeSpan
)
