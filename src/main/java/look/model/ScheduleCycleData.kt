/*
 * Serializable cycle record that fills in the cycle properties inherited from BaseCycleData and
 * adds a start/end time window, an ordering position and optional layout references.
 */
package look.model

import com.soywiz.klock.DateTimeSpan
import kotlinx.serialization.Serializable

/**
 * Both DateTimeSpan fields are encoded through DateTimeSpanSerializer.
 */
@Serializable
data class ScheduleCycleData(
    override val cycleId: String = "",
    override var contentTag: String,
    override val blocked: Boolean = false,
    override val lifetime: DateTimeInterval? = null,
    override val rule: ContentRule? = null,
    override var contents: List<ContentData> = listOf(),
    var layoutTag: String? = null,
    @Serializable(with = DateTimeSpanSerializer::class)
    val startTime: DateTimeSpan,
    @Serializable(with = DateTimeSpanSerializer::class)
    val endTime: DateTimeSpan,
    val position: Long,
    val layoutId: String?=null,
) : BaseCycleData()
