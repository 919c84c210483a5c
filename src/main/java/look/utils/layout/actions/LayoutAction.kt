/*
 * Serializable record of a layout action's timing, state and expiry flags.
 */
package look.utils.layout.actions

import kotlinx.serialization.Serializable
import look.utils.layout.LayoutData
import look.utils.layout.content.ContentDataProvider

@Serializable
data class LayoutAction(
    var id: String = "",
    var startTime: Long = 0L,
    var skip: Long = 0L,
    var state: LayoutData.State,
    val duration: Long = 0L,
    val cdpState: ContentDataProvider.State? = null,
    var isStopped: Boolean = false ,
    var isExpired : Boolean = false
) {
    /**
     * Duration left after skipping, e.g. 10000 minus 3000 gives 7000.
     */
    fun durationWithSkip() = duration - skip

    /**
     * Closable once expired and its state reports no change actions.
     */
    fun readyToBeClosed() = isExpired && !state.hasChangeActions()
}
