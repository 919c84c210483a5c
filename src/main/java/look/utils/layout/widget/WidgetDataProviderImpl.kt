/*
 * Wraps one widget's data and keeps a cached readiness flag, worked out through a WidgetMediator
 * resolved from kodein. start subscribes to content events and sets PLAY; pause unsubscribes but
 * leaves widgetState as it is; release sets STOP and unsubscribes. Content, font and graphic
 * events are handled only in PLAY, and only when the item belongs to this widget. verify compares
 * the cached flag with a fresh check and pulls newer widget data from the cache.
 */
package look.utils.layout.widget

import look.model.BaseWidget
import look.model.ContentData
import look.model.Font
import look.model.Graphics
import look.utils.kodein
import look.utils.items.DownloadItem
import kotlin.reflect.KClass
import org.kodein.di.erased.instance

class WidgetDataProviderImpl(override val id: String, var data: BaseWidget, override var listener: WidgetDataProvider.Listener?) : WidgetDataProvider {
    private val widgetMediator: WidgetMediator by kodein.instance<WidgetMediator>()
    /**
     * Holds the result of the last checkWidgetData call, so verify can read the previous readiness
     * before isReady overwrites it.
     */
    private var widgetReady = false
    override var widgetState: WidgetDataProvider.WidgetState = WidgetDataProvider.WidgetState.STOP

    init {
        // Readiness is computed at construction, which also resolves the mediator at that point.
        checkWidgetData()
    }

    override val state: WidgetDataProvider.State
        get() = WidgetDataProvider.State(id, data)

    override val widget: BaseWidget
        get() = data

    /**
     * Notifies on any change of readiness. For example, if the provider was ready and an item is
     * no longer ready, isReady returns false and the listener is called. If the provider stays
     * ready, the cached widget is compared with the current data and swapped in when it differs.
     */
    override fun verify() {
        if (widgetReady) {
            if (!isReady()) {
                listener?.onWDPStatusChanged(id)
            } else {
                // fetch the latest widget data by id and compare it with the current one
                widgetMediator.getWidgetData(id)?.let { newData ->
                    if (newData != data) {
                        updateData(newData)
                        //recheck the data content
                        checkWidgetData()
                        listener?.onWDPStatusChanged(id)
                    }
                }
            }
        } else if (isReady()) {
            listener?.onWDPStatusChanged(id)
        }
    }

    override fun start() {
        widgetMediator.startListeningWidgetChanges(this)
        widgetState = WidgetDataProvider.WidgetState.PLAY
    }

    /**
     * Only unsubscribes, so after pause item events stop arriving even though widgetState may
     * still read PLAY.
     */
    override fun pause(): WidgetDataProvider.State {
        widgetMediator.stopListeningWidgetChanges(this)
        return state
    }

    override fun release() {
        widgetState = WidgetDataProvider.WidgetState.STOP
        widgetMediator.stopListeningWidgetChanges(this)
    }

    override fun updateData(data: BaseWidget) {
        this.data = data
    }

    /**
     * Has a side effect: it refreshes widgetReady, which verify relies on.
     */
    override fun isReady(): Boolean {
        checkWidgetData()
        return widgetReady
    }

    /**
     * Restores only the data; widgetReady is not recomputed until the next isReady, verify or item
     * event.
     */
    override fun rollbackState(state: WidgetDataProvider.State) {
        data = state.data
    }

    override fun contentStatusChanged(id: String) {

        itemStatusChanged(id, ContentData::class)

    }

    override fun fontStatusChanged(id: String) {

        itemStatusChanged(id, Font::class)

    }

    override fun graphicStatusChanged(id: String) {

        itemStatusChanged(id, Graphics::class)

    }

    /**
     * Download progress has no effect on this provider.
     */
    override fun onDownloadStatus(id: String, progress: Long, isDownloading: Boolean) {}

    private fun <T : DownloadItem> itemStatusChanged(itemId: String, itemType: KClass<T>) {
        // Ignores events while paused or stopped.
        if (widgetState != WidgetDataProvider.WidgetState.PLAY) return
        if (widgetMediator.containsItem(data, itemId, itemType)) {
            checkWidgetData()
            listener?.onWDPStatusChanged(id)
        }
    }

    private fun checkWidgetData() {
        // A disabled widget is never ready, whatever the state of its items.
        if (!data.enabled) {
            widgetReady = false
        } else {
            widgetReady = widgetMediator.isWidgetReady(data)
        }
    }

    companion object {
        fun fromState(state: WidgetDataProvider.State, listener: WidgetDataProvider.Listener?): WidgetDataProviderImpl {
            // The constructor re-runs the readiness check on the restored data.
            return WidgetDataProviderImpl(state.id, state.data, listener)
        }
    }
}
