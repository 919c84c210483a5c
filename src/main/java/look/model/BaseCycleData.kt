/*
 * Sealed base for cycle models; contents and contentTag are mutable, other properties read-only.
 */
package look.model

sealed class BaseCycleData {

    abstract val rule: ContentRule?

    abstract val cycleId: String

    abstract var contents: List<ContentData>

    abstract val lifetime: DateTimeInterval?

    abstract var contentTag: String

    abstract val blocked: Boolean

}
