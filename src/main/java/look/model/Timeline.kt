/*
 * Pairs a timeline mark with schedule cycle data, both mutable and defaulted.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class Timeline(
    var mark: TimelineMark = TimelineMark(),
    var cycles: List<ScheduleCycleData> = listOf()
)
