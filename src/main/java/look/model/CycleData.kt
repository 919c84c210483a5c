/*
 * Holds one cycle as serializable BaseCycleData; when omitted, it is unblocked and has no
 * lifetime, no rule and no contents.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class CycleData(
   override val cycleId: String,
   override var contentTag: String,
   override val blocked: Boolean = false,
   override val lifetime: DateTimeInterval? = null,
   override val rule: ContentRule? = null,
   override var contents: List<ContentData> = emptyList()
) : BaseCycleData()
