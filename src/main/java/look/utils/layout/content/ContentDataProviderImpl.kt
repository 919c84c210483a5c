/*
 * Rotates through the ready items of a main source and falls back to a default source when the
 * main one is not ready, advancing on a timer sized from each item's duration minus the
 * milliseconds already played (skip). An item of Cycle type gets a nested provider of the same
 * class (currentCDP). That child runs its own rotation, and its CDPListener advances the parent
 * when the child runs out of items. Shared state is currentContentData, skip, startTime,
 * rotationState and the timer, and every change of the current item goes through
 * setCurrentContentData, which fires webhooks, statistics and child creation. A provider built by
 * fromState/restoreState sits in PAUSE until start or startAsync runs rotate, and pause and
 * release stop the timer and the child.
 */
package look.utils.layout.content

import com.soywiz.klock.DateTime
import look.model.ContentData
import look.model.ContentSettings
import look.model.ContentType
import look.model.Font
import look.model.Graphics
import look.model.WebhookType
import look.model.util.calculateDuration
import look.utils.layout.content.ContentDataProvider.RotationState
import look.utils.layout.content.ContentDataProvider.State
import look.utils.LogType
import look.utils.Logger
import look.utils.Timer
import look.utils.items.DownloadItem
import look.utils.kodein
import kotlin.reflect.KClass
import org.kodein.di.erased.instance

/**
 * skip is in milliseconds, as pause converts the item duration from seconds with a factor of 1000.
 * isNested marks a child created for Cycle content; when such a child has nothing to show it
 * advances itself, which reports source end to its parent.
 */
class ContentDataProviderImpl(override val id: String,
                              var source: Source,
                              var defaultSource: Source? = null,
                              var skip: Long = 0L,
                              private val isNested: Boolean = false,
                              override var startTime: Long = 0,
                              override var isMain: Boolean = false,
                              override var type: ContentDataProvider.TYPE = ContentDataProvider.TYPE.SCHEDULE,
                              override var listener: ContentDataProvider.Listener? = null
) : ContentDataProvider {

    /**
     * Non-null only while the current item is of Cycle type; setCurrentContentData releases the
     * old child and creates the new one.
     */
    private var currentCDP: ContentDataProvider? = null

    private var currentContentData: ContentData? = null
    /**
     * Settings the listener returns for the current item's type; updateContentSettings overwrites
     * them on every setCurrentContentData call.
     */
    private var ownContentSettings: ContentSettings? = null

    /**
     * Resolved lazily from kodein on first access.
     */
    private val contentMediator: ContentMediator by kodein.instance<ContentMediator>()

    /**
     * STOP before the first start and after release, PLAY while rotating, PAUSE after pause or
     * restoreState; doStart checks it to decide whether to keep the current item.
     */
    override var rotationState = RotationState.STOP

    companion object {
        /**
         * restoreState ends in PAUSE, so the caller must still call start or startAsync to run the
         * timer.
         */
        fun fromState(id: String, state: State, listener: ContentDataProvider.Listener? = null): ContentDataProviderImpl {
            return ContentDataProviderImpl(id,
                Source.sourceFromState(state.source),
                Source.sourceFromStateOrNull(state.defaultSource),
                isMain = state.isMain,
                type = state.type,
                listener = listener
            ).apply {
                restoreState(state)
            }
        }
    }

    /**
     * Nests the child's state, so a position inside Cycle content is saved as well and
     * restoreState can hand it back to the new child.
     */
    override val state: State
        get() = State(id,
            source.getState(),
            defaultSource?.getState(),
            startTime,
            skip,
            currentContentData?.id(),
            currentContentData?.contentPosition,
            currentCDP?.state,
            isMain,
            type,
        )

    override fun start() {
        log("cdp[$id]: start")

        doStart()
    }

    override fun startAsync() {
        log("cdp[$id]: startAsync")

        doStart(true)
    }

    /**
     * From STOP it begins at the first ready item; from PAUSE it keeps the paused or restored
     * item, and rotate then runs only the remaining time given by skip. Only the async path
     * notifies the listener.
     */
    private fun doStart(async: Boolean = false) {
        val data = if (rotationState == RotationState.STOP) {
            findFirstContent()
        } else {
            currentContentData ?: findFirstContent()
        }

        setCurrentContentData(data)

        rotate()

        contentMediator.startListeningContentChanges(this)

        rotationState = RotationState.PLAY

        if (async) {
            listener?.onCDPNextContent(id)
        }
    }


    /**
     * startTime is reset here so that pause can measure the time played since this point. Items
     * whose computed duration is zero or less, and scripts, get no timer; they stay current until
     * nextContent, contentFailed or a status change moves on.
     */
    private fun rotate() {
        val content = currentContentData
        if (content != null) {
            startTime = DateTime.nowLocal().local.unixMillisLong

            val duration = content.calculateDuration(skip)

            if (duration <= 0L) {
                log("cdp[$id]: No need to start timer for content: [${content.id()}] ${content.title}")
                stopContentTimer()
            } else if (content.isScript()) {
                log("cdp[$id]: No need to start timer for script: [${content.id()}] ${content.title}")
                stopContentTimer()
            } else {
                log("cdp[$id]: Timer started for content: [${content.id()}] ${content.title}, dur: $duration")
                startContentTimer(duration) {
                    log("cdp[$id]: Timer finished for content: [${content.id()}] ${content.title}")
                    prepareNext()
                }
            }

            // The child starts after the parent's timer is set, so the Cycle item plays its own
            // items inside the parent's time slot.
            currentCDP?.startAsync()
        } else {
            log("cdp[$id]: No content ready")

            stopContentTimer()
            startTime = 0L
            skip = 0L

            // A nested provider with nothing to show calls prepareNext, which finds no next item
            // and reports onCDPSourceEnd, so the parent moves past the Cycle item.
            if (isNested) {
                prepareNext()
            }
        }
    }

    /**
     * Adds the time played since startTime to skip and clamps it to 0..duration*1000 ms. Example:
     * duration 10, skip 4000, started 8000 ms ago gives 12000, stored as 10000. Items with
     * duration 0 keep skip unchanged.
     */
    override fun pause(): State {
        contentMediator.stopListeningContentChanges(this)

        when (rotationState) {
            RotationState.PLAY -> {
                stopContentTimer()

                currentContentData?.let {
                    if (it.duration != 0L) {
                        skip += DateTime.nowLocal().local.unixMillisLong - startTime

                        // Keep the skip within 0 and the content duration (seconds to ms)
                        skip = if (skip > it.duration * 1000) {
                            it.duration * 1000
                        } else {
                            if (skip < 0) 0L else skip
                        }
                    }

                    currentCDP?.pause()
                }

                log("cdp[$id]: pause -> skip = $skip")
            }
            else -> {}
        }

        // Set even when the provider was in STOP.
        rotationState = RotationState.PAUSE

        currentCDP?.pause()

        return state
    }

    /**
     * setCurrentContentData(null) sends the end webhook and statistics for the current item and
     * releases the child. Stopping the listening last keeps change callbacks out until the reset
     * is done.
     */
    override fun release() {
        stopContentTimer()

        startTime = 0L
        skip = 0L

        setCurrentContentData(null)
        ownContentSettings = null

        currentCDP?.release()

        rotationState = RotationState.STOP

        contentMediator.stopListeningContentChanges(this)
    }

    /**
     * A full restart happens on reset, when nothing is shown, or when the id of the active source
     * changes (main if ready, otherwise default). In all other cases the new sources are swapped
     * in and the current item is kept when possible.
     */
    override fun updateSource(newSource: Source, newDefaultSource: Source?, reset: Boolean, type: ContentDataProvider.TYPE, async: Boolean) {
        log("cdp[$id]: updateSource, reset = $reset, type = $type, async = $async")

        this.type = type

        val needUpdate = if (reset || isNoContentReady) {
            true
        } else if (source.isReady(false)) {
            source.id != newSource.id
        } else if (defaultSource?.isReady(false) == true) {
            defaultSource?.id != newDefaultSource?.id
        } else {
            false
        }

        // When async is set, the new item is chosen but rotate and the notification are left to a
        // later start or startAsync.
        if (needUpdate) {
            source = newSource
            defaultSource = newDefaultSource
            skip = 0L

            setCurrentContentData(findFirstContent())

            if (!async) {
                rotate()
                rotationState = RotationState.PLAY
                listener?.onCDPNextContent(id)
            }
        } else {
            currentContentData?.let { current ->
                val oldSource = source
                val oldDefaultSource = defaultSource

                source = newSource
                defaultSource = newDefaultSource

                // When the main source is ready, the lookup uses only that source, so a match in
                // the default source does not count.
                val sameContent = getContent(current.contentId, current.contentPosition, source.isReady(false))

                if (sameContent != null) {
                    if (contentMediator.isContentReadyForRotation(sameContent.id())) {
                        if (verifyContentSettings(sameContent)) {
                            listener?.onCDPContentSettingsChanged(id)
                        }

                        // Only the duration changed, so the item stays and skip takes the time
                        // played so far, measured from startTime.
                        if (sameContent.duration != current.duration) {
                            setCurrentContentData(sameContent)

                            skip += DateTime.nowLocal().local.unixMillisLong - startTime

                            updateDuration()
                        }

                        // The child is given a source rebuilt from the updated Cycle item.
                        if (sameContent.type == ContentType.Cycle) {
                            currentCDP?.updateSource(Source.sourceByContent(sameContent), newDefaultSource, reset, type)
                        }
                    } else {
                        // The current item still exists but is no longer ready, so rotation
                        // continues with its successor, or with the first ready item when it has
                        // none.
                        skip = 0L

                        setCurrentContentData(findNextContent() ?: findFirstContent())

                        if (!async) {
                            rotate()
                            rotationState = RotationState.PLAY
                            listener?.onCDPNextContent(id)
                        }
                    }
                } else {
                    // try to find existed prev content position, failed if not exist prev content
                    skip = 0L

                    // The current item is gone from the new sources, so the position continues
                    // after its nearest predecessor that still exists there.
                    setCurrentContentData(findNextByExistedPrevContentFromOldSources(current, oldSource, oldDefaultSource) ?: findFirstContent())

                    if (!async) {
                        rotate()
                        rotationState = RotationState.PLAY
                        listener?.onCDPNextContent(id)
                    }
                }
            } ?: run {
                // With no current item there is nothing to keep; the sources are swapped in, and
                // rotate either shows nothing or, when nested, reports source end.
                source = newSource
                defaultSource = newDefaultSource

                if (!async) {
                    rotate()
                    rotationState = RotationState.PLAY
                    listener?.onCDPNextContent(id)
                }
            }
        }
    }

    /**
     * Advances when the current item is no longer ready; a null contentId goes to the mediator as
     * it is.
     */
    override fun verify() {
        if (!contentMediator.isContentReadyForRotation(currentContentData?.contentId)) {
            prepareNext()
        }
    }

    /**
     * Returns true at the first difference found. A change in settings only refreshes
     * ownContentSettings, while a change in config or dependentContentTag replaces the current
     * item and restarts it from skip 0. Returns false when there is no current item.
     */
    private fun verifyContentSettings(content: ContentData): Boolean {
        return currentContentData?.let {
            val contentSettings = listener?.getContentSettings(id, content.type)

            if (contentSettings != ownContentSettings) {
                ownContentSettings = contentSettings

                return true
            }

            if (it.config != content.config) {
                setCurrentContentData(content)
                skip = 0L

                return true
            }

            if (it.dependentContentTag != content.dependentContentTag) {
                setCurrentContentData(content)
                skip = 0L

                return true
            }

            false
        } ?: false
    }

    /**
     * The call goes down to the innermost provider, and only that one advances; parents advance
     * later through CDPListener.onCDPSourceEnd.
     */
    override fun nextContent() {
        currentCDP?.nextContent() ?: run {
            prepareNext()
        }
    }

    override fun contentFailed() {
        // Only the innermost provider reports the failure to the mediator and advances, so each
        // failure is counted once.
        currentCDP?.contentFailed() ?: run {
            currentContentData?.let { contentMediator.contentFailed(it) }
            prepareNext()
        }
    }

    /**
     * Order matters: setCurrentContentData creates the child for Cycle content before that child's
     * saved state is applied. If the saved item is gone, the provider starts over at the first
     * ready item with skip 0. A non-zero restored skip also stops the start webhook from firing
     * again.
     */
    override fun restoreState(state: State) {
        log("cdp[$id]: restoreState")

        source = Source.sourceFromState(state.source)
        defaultSource = Source.sourceFromStateOrNull(state.defaultSource)
        startTime = state.startTime
        skip = state.skip
        type = state.type
        isMain = state.isMain

        setCurrentContentData(getContent(state.currentContentId, state.currentContentPosition))

        state.currentCDPState?.let {
            currentCDP?.restoreState(it)
        }

        if (isNoContentReady) {
            skip = 0L
            setCurrentContentData(findFirstContent())
        }

        rotationState = RotationState.PAUSE
    }

    override val isNoContentReady: Boolean
        get() = currentContentData == null

    /**
     * The innermost provider's item comes first, so callers see the item actually on screen.
     */
    override fun getCurrentContent(): ContentData? {
        return currentCDP?.getCurrentContent() ?: currentContentData
    }

    override fun getCurrentContentSettings(): ContentSettings? {
        return currentCDP?.getCurrentContentSettings() ?: ownContentSettings
    }

    override fun getCurrentContentSkip(): Long {
        return currentCDP?.getCurrentContentSkip() ?: skip
    }

    /**
     * Returns the stored skip only; time played since startTime is added only by pause.
     */
    override fun calculateSkip(): Long {
        return state.skip
    }

    override fun isLayoutAsContent(): Boolean {
        return (currentCDP?.getCurrentContent() ?: currentContentData)?.isScript() ?: false
    }

    /**
     * Clears the timing before moving on, so the start webhook fires for the next item. When there
     * is no next item, the listener gets onCDPSourceEnd; for a child that listener is the parent's
     * CDPListener.
     */
    private fun prepareNext() {
        startTime = 0L
        skip = 0L

        setCurrentContentData(findNextContent())

        if (currentContentData != null) {
            rotate()
            listener?.onCDPNextContent(id)
        } else {
            listener?.onCDPSourceEnd(id)
        }
    }

    /**
     * Looks in the main source if ready, otherwise the default source, and does not wrap around.
     * Example: positions [1,2,3] with item 2 not ready: from 1 it returns 3, and from 3 it returns
     * null.
     */
    private fun findNextContent(content: ContentData? = currentContentData): ContentData? {
        return content?.let {
            if (source.isReady(false)) {
                getNextByPosition(it.contentPosition, source)
            } else if (defaultSource?.isReady(false) == true) {
                getNextByPosition(it.contentPosition, defaultSource)
            } else {
                null
            }
        }
    }

    /**
     * Walks backwards through the old sources until a predecessor also exists in the new ones,
     * then returns that item's successor in the new sources. Example: old [A,B,C] with C current,
     * new [A,B,D]: B is found, so the result is D.
     */
    private fun findNextByExistedPrevContentFromOldSources(content: ContentData, mainSource: Source, defaultSource: Source?): ContentData? {
        var prevFromOldSources = findPrevContent(content, mainSource, defaultSource)

        while (prevFromOldSources != null) {
            val prevFromNewSources = getContent(prevFromOldSources.contentId, prevFromOldSources.contentPosition)

            if (prevFromNewSources != null) {
                return findNextContent(prevFromNewSources)
            }

            prevFromOldSources = findPrevContent(prevFromOldSources, mainSource, defaultSource)
        }

        return null
    }

    private fun findPrevContent(content: ContentData, mainSource: Source, defaultSource: Source?): ContentData? {
        return if (mainSource.isReady(false)) {
            getPrevByPosition(content.contentPosition, mainSource)
        } else if (defaultSource?.isReady(false) == true) {
            getPrevByPosition(content.contentPosition, defaultSource)
        } else {
            null
        }
    }

    /**
     * Returns null when the position is not in the source, so the caller falls back to
     * findFirstContent.
     */
    private fun getNextByPosition(position: Long?, source: Source?): ContentData? {
        return source?.let { value ->
            val startIndex = value.indexOfFirst { it.contentPosition == position }

            return if (startIndex != -1) {
                value.filterIndexed { index, content ->
                    index > startIndex && contentMediator.isContentReadyForRotation(content.id())
                }.firstOrNull()
            } else {
                null
            }
        }
    }

    private fun getPrevByPosition(position: Long?, source: Source?): ContentData? {
        return source?.let { value ->
            val startIndex = value.indexOfFirst { it.contentPosition == position }

            // Index 0 is excluded because the first item has no predecessor.
            return if (startIndex > 0) {
                value.filterIndexed { index, content ->
                    index < startIndex && contentMediator.isContentReadyForRotation(content.id())
                }.lastOrNull()
            } else {
                null
            }
        }
    }

    /**
     * mainOnly skips the default source entirely.
     */
    private fun getContent(id: String?, position: Long?, mainOnly: Boolean = false): ContentData? {
        return if (mainOnly) {
            source.getContent(id, position)
        } else {
            source.getContent(id, position) ?: defaultSource?.getContent(id, position)
        }
    }

    /**
     * mainSourceOnly is used when leaving default-source content as soon as the main source has a
     * ready item.
     */
    private fun findFirstContent(mainSourceOnly: Boolean = false): ContentData? {
        return source.firstOrNull {
            contentMediator.isContentReadyForRotation(it.id())
        } ?: run {
            if (mainSourceOnly) {
                null
            } else {
                defaultSource?.firstOrNull { content -> contentMediator.isContentReadyForRotation(content.id()) }
            }
        }
    }

    private var timer: Timer? = null

    /**
     * The callback runs only while timer is still set, so a firing after stopContentTimer has
     * cleared the field is ignored.
     */
    private fun startContentTimer(duration: Long, callback: () -> Unit) {
        stopContentTimer()

        timer = Timer().apply {
            start(duration) {
                if (timer != null) callback()
            }
        }
    }

    private fun stopContentTimer() {
        timer?.stop()
        timer = null
    }

    override fun contentStatusChanged(id: String) {
        itemStatusChanged(id, ContentData::class)
    }

    /**
     * Progress is forwarded only by a main provider that is playing but has no item yet, which
     * means it is waiting for its first content to download.
     */
    override fun onDownloadStatus(id: String, progress: Long, isDownloading: Boolean) {
        if (shouldSendDownloadStatus()) {
            listener?.onCDPDownloadStatus(this.id, progress, isDownloading)
        }
    }

    override fun graphicStatusChanged(id: String) {
        itemStatusChanged(id, Graphics::class)
    }

    override fun fontStatusChanged(id: String) {
        itemStatusChanged(id, Font::class)
    }

    private fun shouldSendDownloadStatus(): Boolean =
        isMain && currentContentData == null && rotationState == RotationState.PLAY

    /**
     * Empty sources get a chance to refill first, and changes to items neither source contains are
     * ignored. A change to a source itself re-runs updateSource with copies and no reset.
     * Otherwise, while playing: a current item that is no longer ready is replaced, default-source
     * content gives way to the first ready main item, and an empty provider picks its first item.
     */
    private fun <T : DownloadItem> itemStatusChanged(itemId: String, itemType: KClass<T>) {
        source.updateIfEmpty()
        defaultSource?.updateIfEmpty()

        if (!shouldHandleItemChanges(itemId, itemType)) {
            return
        }

        log("cdp[$id]: contentStatusChanged(): content $itemId")

        if (source.id == itemId || defaultSource?.id == itemId) {
            updateSource(Source.copySource(source), defaultSource?.let { Source.copySource(it) }, false, type)
        } else {
            if (rotationState == RotationState.PLAY) {
                currentContentData?.let { current ->
                    if (current.id() == itemId) {
                        if (!contentMediator.isContentReadyForRotation(itemId)) {
                            log("cdp[$id]: contentStatusChanged(): current content no more ready")

                            val next = findNextContent()

                            skip = 0L
                            setCurrentContentData(next ?: findFirstContent())

                            rotate()

                            listener?.onCDPNextContent(id)
                        }
                    } else {
                        // The current item is not in the main source, so it came from the default
                        // source.
                        if (!source.contains(current)) {
                            findFirstContent(true)?.let {
                                log("cdp[$id]: contentStatusChanged(): next content")

                                skip = 0L
                                setCurrentContentData(it)

                                rotate()

                                listener?.onCDPNextContent(id)
                            }
                        }
                    }
                } ?: run {
                    val next = findFirstContent()

                    next?.let { log("cdp[$id]: contentStatusChanged(): next content ${it.id()}") }

                    setCurrentContentData(next)

                    rotate()

                    listener?.onCDPNextContent(id)
                }
            }
        }
    }

    private fun <T : DownloadItem> shouldHandleItemChanges(
        itemId: String,
        itemType: KClass<T>
    ) = source.containsItem(itemId, itemType) ||
            defaultSource?.containsItem(itemId, itemType) ?: false

    /**
     * Only a real change ends the old item (statistics and end webhook) and replaces the child.
     * The start webhook fires only when skip is 0, so callers reset skip before calling to get a
     * fresh start. Settings are refreshed even when the item is unchanged.
     */
    private fun setCurrentContentData(value: ContentData?) {
        if (value != currentContentData) {
            currentContentData?.let {
                contentMediator.updateStatistic(it)
                contentMediator.processWebhook(it, WebhookType.end)
            }

            if (value != null && skip == 0L) {
                contentMediator.processWebhook(value, WebhookType.start)
            }

            if (isMain) {
                contentMediator.updateCurrentContent(value)
            }

            currentCDP?.release()
            // The child shares this provider's id, so its listener events reach the top with the
            // same id.
            currentCDP = if (value?.type == ContentType.Cycle) {
                ContentDataProviderImpl(
                    id,
                    Source.sourceByContent(value),
                    isMain = isMain,
                    type = type,
                    isNested = true,
                    listener = CDPListener())
            } else {
                null
            }
        }

        updateContentSettings(value)

        currentContentData = value
    }

    private fun updateContentSettings(content: ContentData?) {
        ownContentSettings = content?.let { listener?.getContentSettings(id, it.type) }
    }

    private fun updateDuration() {
    }

    /**
     * Bridges child events to this provider: most are forwarded to the outer listener, but source
     * end is handled here.
     */
    private inner class CDPListener : ContentDataProvider.Listener {
        override fun onCDPNextContent(cdpID: String) {
            listener?.onCDPNextContent(cdpID)
        }

        /**
         * The child has shown all of its items, so it is dropped and the parent moves past the
         * Cycle item.
         */
        override fun onCDPSourceEnd(cdpID: String) {
            currentCDP?.release()
            currentCDP = null

            prepareNext()
        }

        override fun onCDPDownloadStatus(cdpID: String, progress: Long, isDownloading: Boolean) {
            listener?.onCDPDownloadStatus(cdpID, progress, isDownloading)
        }

        override fun onCDPContentSettingsChanged(cdpID: String) {
            listener?.onCDPContentSettingsChanged(cdpID)
        }

        override fun getContentSettings(cdpID: String, type: ContentType): ContentSettings? {
            return listener?.getContentSettings(cdpID, type)
        }
    }

    /**
     * Every message goes under the ContentRotation log type.
     */
    private fun log(msg: String) {
        Logger.log(LogType.ContentRotation, "ContentDataProvider", msg)
    }
}
