package look.model.raw

import kotlinx.serialization.Serializable

/**
 * A schedule that goes through a list of cycles.
 * @property cycles The list of cycles that this schedule will use.
 */
@Serializable
data class RawCycleSchedule(
    override val type: String,
    val cycles: List<Cycle> = listOf()
) : RawSchedule()
