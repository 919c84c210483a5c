/*
 * Declares the contract for an object that holds one widget's data and reports whether its items
 * are ready. It also keeps a play, pause or stop state, takes item events as a CompositeListener
 * and passes changes to its Listener by widget id.
 */
package look.utils.layout.widget

import kotlinx.serialization.Serializable
import look.model.BaseWidget
import look.utils.composite.CompositeListener

interface WidgetDataProvider : CompositeListener {
    val id: String
    val state: State
    val widget: BaseWidget

    var widgetState: WidgetState
    var listener: Listener?

    @Serializable
    data class State(
            val id: String,
            val data: BaseWidget
    )

    enum class WidgetState {
        STOP,
        PLAY,
        PAUSE
    }

    fun start()

    fun release()

    fun updateData(data: BaseWidget)

    fun isReady(): Boolean

    /**
     * Returns a State snapshot that rollbackState can later restore.
     */
    fun pause(): State

    fun rollbackState(state: State)
    fun verify()

    interface Listener {

        fun onWDPStatusChanged(id: String)
    }
}
