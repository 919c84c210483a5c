/*
 * Serializable restart settings, off by default, with an optional time span and a soft restart
 * type.
 */
package look.model

import com.soywiz.klock.DateTimeSpan
import kotlinx.serialization.Serializable

/**
 * The time field is encoded through DateTimeSpanSerializer and may be null.
 */
@Serializable
data class RestartMode(
    val isEnabled: Boolean = false,
    @Serializable(with = DateTimeSpanSerializer::class) val time: DateTimeSpan? = null,
    val type: RestartType = RestartType.Soft
)
