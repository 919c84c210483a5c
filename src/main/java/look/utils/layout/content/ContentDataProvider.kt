/*
 * Defines the contract for an object that supplies content items from a Source, tracks a rotation
 * state and start time, and reports source end, settings changes, download progress and content
 * advances to a Listener keyed by its id. Its State is a serializable snapshot that pause can
 * return and restoreState takes back, and updateSource swaps the source and optional default
 * source.
 */
package look.utils.layout.content

import kotlinx.serialization.Serializable
import look.model.ContentData
import look.model.ContentRole
import look.model.ContentSettings
import look.model.ContentType
import look.model.util.calculateDuration
import look.utils.composite.CompositeListener

interface ContentDataProvider : CompositeListener {

    var listener: Listener?

    enum class TYPE {
        SCHEDULE, ACTION
    }

    enum class RotationState {
        STOP, PLAY, PAUSE
    }

    /**
     * Only ACTION maps to the Action role, and every other type, which here can only be SCHEDULE,
     * falls back to Schedule.
     */
    val contentRole: ContentRole
        get() {
            return when (type) {
                TYPE.ACTION -> ContentRole.Action
                else -> ContentRole.Schedule
            }
        }
    var type: TYPE
    val id: String

    fun getCurrentContentSettings(): ContentSettings?

    fun getCurrentContent(): ContentData?
    fun getCurrentContentSkip(): Long

    var rotationState: RotationState
    var startTime: Long

    var isMain: Boolean
    fun isLayoutAsContent(): Boolean

    val isNoContentReady: Boolean

    /**
     * Snapshots can nest through currentCDPState, so serialized state can form a chain of any
     * depth.
     */
    @Serializable
    data class State(
        val id: String,
        val source: Source.State,
        val defaultSource: Source.State? = null,
        var startTime: Long = 0L,
        var skip: Long = 0L,
        val currentContentId: String? = null,
        val currentContentPosition: Long? = null,
        val currentCDPState: State? = null,
        val isMain: Boolean = false,
        val type: TYPE = TYPE.SCHEDULE,
    )

    val state: State

    fun verify()

    fun contentFailed()

    fun updateSource(newSource: Source, newDefaultSource: Source? = null, reset: Boolean, type: TYPE = TYPE.SCHEDULE, async: Boolean = false)

    fun calculateSkip(): Long

    /**
     * Delegates to the current content's own calculateDuration with the given skip, and yields 0
     * when there is no current content.
     */
    fun calculateDuration(skip: Long = 0): Long {

        return getCurrentContent()?.calculateDuration(
            skip = skip
        ) ?: 0
    }

    fun nextContent()

    interface Listener {
        fun onCDPSourceEnd(cdpID: String)
        fun onCDPContentSettingsChanged(cdpID: String)
        fun onCDPDownloadStatus(cdpID: String, progress: Long = 0L, isDownloading: Boolean = true)
        fun onCDPNextContent(cdpID: String)
        fun getContentSettings(cdpID: String, type: ContentType): ContentSettings?
    }

    fun release()
    fun start()
    fun pause(): State?
    fun restoreState(state: State)
    fun startAsync()

}
