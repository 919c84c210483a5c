/*
 * Holds the time-mode switch and its optional interval, both defaulting when absent.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class TimeModeSetting(
    val isEnabled: Boolean = false, // 是否启用时间模式
    val time: TimeInterval? = null, // 生效时间段
)
