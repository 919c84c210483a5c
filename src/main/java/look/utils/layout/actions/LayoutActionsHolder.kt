/*
 * Keeps a stack of layout actions, where the last entry is the current action and the first is
 * treated as main, and runs one timer per action plus three root timers. The root timers cover the
 * current action's change-scene action, its scene rotation and the main content data provider.
 * update swaps in a new set of actions and restarts every timer. When any timer fires,
 * safeEndCallback hands the matching action and an end reason to endCallback under a shared lock.
 * The owner then calls endAction or endAll, which stop timers, pop actions and add elapsed time to
 * each root state's skip, so a later restartAll resumes with what remains.
 */
package look.utils.layout.actions

import com.soywiz.klock.DateTime
import look.model.util.calculateDurationRegardlessType
import look.utils.LogType
import look.utils.Logger
import look.utils.Timer
import look.utils.layout.SceneRotator
import look.utils.layout.content.ContentDataProvider
import look.utils.layout.content.ContentDataProviderImpl

class LayoutActionsHolder(
    val endCallback: (action: LayoutAction, udpStates: LayoutActionEndReason) -> Unit
) {
    /**
     * Each root pair below holds the state a timer was started for and that timer; release stops
     * the timers but keeps the states, so endRootEvents or pause can still add elapsed time to
     * their skip.
     */
    private var rootChangeAction: ChangeSceneAction? = null
    private var rootChangeActionTimer: Timer? = null

    private var rootMainCDPState: ContentDataProvider.State? = null
    private var rootMainCDPTimer: Timer? = null

    private var rootSceneRotationState: SceneRotator.SceneRotationState? = null
    private var rootSceneRotationTimer: Timer? = null

    /**
     * Ordered oldest to newest: getCurrent reads the last entry and rootMainCDPEnd the first,
     * while timers are keyed by action id, so entries sharing an id share one timer slot.
     */
    private val layoutActions: MutableList<LayoutAction> = mutableListOf()
    private val layoutActionTimers: MutableMap<String, Timer> = mutableMapOf()
    /**
     * Serialises update with every endCallback invocation made through safeEndCallback; the lock
     * is reentrant, so restartAll inside update may fire the callback synchronously.
     */
    private var endCallbackLock = Any()

    fun update(state: AM.State? = null) = synchronized(endCallbackLock) {
        // Stop all when new actions arrived
        release()

        state?.let {
            log("updateLayoutActions(): action num = ${it.layoutActions.size}")
            it.layoutActions.let(layoutActions::addAll)
            restartAll()
        }
    }

    /**
     * Returns a copy, so callers cannot change the holder's list through it.
     */
    fun state(): List<LayoutAction> = layoutActions.toMutableList()

    /**
     * With a state given, only that state's actions are checked; the holder's own list is used
     * only when state is null.
     */
    fun isInLAC(state: AM.State? = null): Boolean =
        state?.let { it.layoutActions.isNotEmpty() } ?: layoutActions.isNotEmpty()

    fun pause() {
        layoutActions.forEach {
            layoutActionTimers[it.id]?.stop()
            // Accumulates the elapsed run time in skip, which start passes through
            // durationWithSkip when timing restarts; nothing is removed from the stack.
            it.skip += DateTime.nowLocal().local.unixMillisLong - it.startTime
        }

        pauseRootEvents()
    }

    private fun pauseRootEvents() {
        rootChangeActionTimer?.stop()
        rootChangeAction?.let { it.skip += (DateTime.nowLocal().local.unixMillisLong - it.startTime) }

        rootSceneRotationTimer?.stop()
        rootSceneRotationState?.let { it.skip += (DateTime.nowLocal().local.unixMillisLong - it.startTime) }

        rootMainCDPTimer?.stop()
        rootMainCDPState?.let { it.skip += (DateTime.nowLocal().local.unixMillisLong - it.startTime) }
    }

    fun release() {
        layoutActions.forEach {
            layoutActionTimers[it.id]?.stop()
        }
        // Actions and their timers are dropped, but the root states stay set until
        // updateRootEvents replaces them.
        layoutActions.clear()
        layoutActionTimers.clear()

        releaseRootEvents()
    }

    private fun releaseRootEvents() {
        rootSceneRotationTimer?.stop()
        rootChangeActionTimer?.stop()
        rootMainCDPTimer?.stop()
    }

    fun get(actionId: String): LayoutAction? = layoutActions.firstOrNull { it.id == actionId }

    fun getCurrent(): LayoutAction? = layoutActions.lastOrNull()

    fun remove(action: LayoutAction) {
        layoutActions.remove(action)
        layoutActionTimers[action.id]?.stop()
        layoutActionTimers.remove(action.id)
    }

    fun add(action: LayoutAction) {
        // A new action with the current action's id replaces it, taking over the old state object,
        // and the old entry and its timer are removed before appending; otherwise the action is
        // pushed on top.
        layoutActions.lastOrNull()
            ?.let {
                if (action.id == it.id) {
                    action.state = it.state
                    remove(it)
                }
            }

        layoutActions.add(action)
    }

    /**
     * Drops the change action from the layout action's state before asking for that layout action
     * to end with NORMAL reason.
     */
    private val rootChangeActionEnd: (action: ChangeSceneAction, layoutAction: LayoutAction) -> Unit =
        { action, layoutAction ->
            // Clear and end scene when changeScene timer ended
            layoutAction.state.changeSceneActions.remove(action)
            safeEndCallback(layoutAction)
        }

    private val rootMainCDPEnd: () -> Unit = {
        // The first action is always main
        layoutActions.firstOrNull()
            ?.let { safeEndCallback(it, LayoutActionEndReason.MAIN_CYCLE_ROTATION) }
    }

    private fun updateRootEvents(layoutAction: LayoutAction) {
        val now = DateTime.nowLocal().local.unixMillisLong

        // changeScene
        rootChangeActionTimer?.stop()
        // Only the newest change-scene action is timed; one whose useTimer is false gets neither a
        // timer nor an immediate end.
        rootChangeAction = layoutAction.state.changeSceneActions.lastOrNull()
        rootChangeAction
            ?.let { rootAction ->
                // Start only if has timer or timer has not expired
                if (rootAction.useTimer())
                    // A remaining time of zero or less ends the change action at once instead of
                    // starting a timer.
                    rootAction.durationWithSkipSafe()
                        .takeIf { it > 0 }
                        ?.let {
                            val timer = Timer()
                            rootAction.startTime = now
                            timer.start(it) { rootChangeActionEnd(rootAction, layoutAction) }
                            rootChangeActionTimer = timer
                        } ?: rootChangeActionEnd(rootAction, layoutAction)
            }

        // Scene rotate option
        rootSceneRotationTimer?.stop()
        rootSceneRotationState = findSceneRotationOption(layoutAction)
        rootSceneRotationState
            ?.let { option ->
                if (option.enabled && layoutAction.state.canRotateScene()) {
                    val timer = Timer()
                    // Safe start value:
                    // 1. Skip(if elapsed time of first part is less than repeat period)
                    // 2. Full value
                    val delayWithSkip = option.delayMSecWithSkip()
                    // With delayMSec 10000, a remaining 4000 gives 4000 and 0 gives 0, while a
                    // negative value or 10000 and above falls back to the full 10000.
                    val startMSec =
                        if (delayWithSkip in 0 until option.delayMSec()) {
                            delayWithSkip
                        } else {
                            option.delayMSec()
                        }
                    option.startTime = now
                    timer.start(startMSec) {
                        // Ends whatever action is current when the timer fires, which may no
                        // longer be layoutAction.
                        getCurrent()?.let { safeEndCallback(it, LayoutActionEndReason.SCENE_ROTATION) }
                    }
                    rootSceneRotationTimer = timer
                }
            }

        // Main content data provider
        rootMainCDPTimer?.stop()

        // The main timer runs only when the first action has a script and its main provider's
        // current content id differs from the current action's id; the playlist state is then
        // timed, and when the chain stops early the also step resets rootMainCDPState to null.
        layoutActions
            .firstOrNull()?.state
            ?.takeIf { it.scriptID != null }
            ?.let { state ->
                state.mainCDPState
                    ?.takeIf { it.currentContentId != getCurrent()?.id }
                    ?.let { state.playlistState }
            }
            .also { rootMainCDPState = it }
            ?.let { mainCPDState ->
                mainCPDState
                    .let {
                        ContentDataProviderImpl
                            .fromState(mainCPDState.id, mainCPDState)
                    }
                    .getCurrentContent()
                    ?.let { calculateDurationRegardlessType(it, mainCPDState.skip) }
                    ?.takeIf { it.enabled }
                    ?.let {
                        // A disabled duration starts nothing; an enabled one of zero or less ends
                        // the main action immediately.
                        if (it.value > 0) {
                            val timer = Timer()
                            mainCPDState.startTime = now
                            timer.start(it.value) { rootMainCDPEnd() }
                            rootMainCDPTimer = timer
                        } else {
                            rootMainCDPEnd()
                        }
                    }
            }
    }

    private fun findSceneRotationOption(layoutAction: LayoutAction): SceneRotator.SceneRotationState? {
        var result: SceneRotator.SceneRotationState? = null

        val currentIsMainCDP =
            layoutAction.state.playlistState?.currentContentId == layoutAction.id

        // We don't apply sceneRotations if there is one notChanged main cyclic content
        if (layoutActions.size == 1 && layoutAction.state.scriptID != null && currentIsMainCDP) {
            result = null
        } else {
            result = layoutAction.state.sceneRotationState
        }

        return result
    }

    fun start(action: LayoutAction) {
        val durationWithSkip = action.durationWithSkip()

        // A zero duration starts no timer and leaves the action unexpired, while 500 ms or less
        // remaining marks it expired so checkCurrentAction can end it.
        if (action.duration == 0L) {
            log("startLayoutAction(): no duration, id = ${action.contentName()}")
        } else if (durationWithSkip > 500) {
            log("startLayoutAction(): duration = $durationWithSkip, id = ${action.contentName()}")
            val timer = Timer()
            timer.start(durationWithSkip) {
                safeEndCallback(action)
            }
            layoutActionTimers[action.id] = timer
        } else {
            log("startLayoutAction(): bad duration, id = ${action.contentName()}")
            action.isExpired = true
        }
    }

    fun restartAll() {
        layoutActions.forEach {
            // Expired actions get no timer; after root events are set for the current action, an
            // expired current action is ended synchronously.
            if (!it.isExpired) start(it)
        }

        getCurrent()?.let { updateRootEvents(it) }

        checkCurrentAction()
    }

    fun checkCurrentAction() {
        getCurrent()?.let {
            if (it.isExpired) {
                safeEndCallback(it)
            }
        }
    }

    fun endAction(layoutAction: LayoutAction, changeActions: List<ChangeSceneAction>): LayoutAction? {
        // Marking stopped first turns any pending timer callback for this action into a no-op in
        // safeEndCallback.
        layoutAction.isStopped = true

        layoutActionTimers[layoutAction.id]?.stop()
        layoutActionTimers.remove(layoutAction.id)

        // We have current changeAction
        if (!changeActions.isNullOrEmpty()) {
            layoutAction.isExpired = true
            return null
        }

        // We have changeAction in future contents
        val futureActions = layoutActions.nextActions(layoutAction)
        if (futureActions.any { it.state.hasChangeActions() }) {
            layoutAction.isExpired = true
            return null
        }

        // Otherwise each action nextActions returns is discarded along with this one, and
        // endPreviousActionIfNeeded may pop more entries below it.
        futureActions.forEach {
            it.isStopped = true

            layoutActionTimers[it.id]?.stop()
            layoutActionTimers.remove(it.id)
            layoutActions.remove(it)
        }

        layoutActions.remove(layoutAction)

        // The lowest popped action, or this one, receives a snapshot of the remaining stack in its
        // state.
        val result = (endPreviousActionIfNeeded(layoutAction) ?: layoutAction).let {
            it.state.layoutActions.clear()
            it.state.layoutActions.addAll(layoutActions)

            return@let it
        }

        endRootEvents(layoutAction)

        return result
    }

    fun endAll(layoutAction: LayoutAction) {
        layoutActions.forEach {
            it.isStopped = true

            layoutActionTimers[it.id]?.stop()
        }
        layoutActions.clear()
        layoutActionTimers.clear()

        endRootEvents(layoutAction)
    }

    private fun endRootEvents(layoutAction: LayoutAction) {
        // changeActions
        rootChangeActionTimer?.stop()
        // Skip grows only for root events that were started, under the same conditions
        // updateRootEvents used, and only when startTime is nonzero.
        rootChangeAction?.takeIf { it.useTimer() }
            ?.let { rootAction ->
                if (rootAction.startTime != 0L) {
                    rootAction.skip += (DateTime.nowLocal().local.unixMillisLong - rootAction.startTime)
                }
            }

        // Scene rotations option
        rootSceneRotationTimer?.stop()
        rootSceneRotationState
            ?.takeIf { it.enabled && layoutAction.state.canRotateScene() }
            ?.let { option ->
                if (option.startTime != 0L) {
                    option.skip += (DateTime.nowLocal().local.unixMillisLong - option.startTime)
                }
            }

        // Main content data provider
        rootMainCDPTimer?.stop()
        rootMainCDPState?.let {
            if (it.startTime != 0L) {
                it.skip += (DateTime.nowLocal().local.unixMillisLong - it.startTime)
            }
        }
    }

    private fun safeEndCallback(
        layoutAction: LayoutAction,
        udpStates: LayoutActionEndReason = LayoutActionEndReason.NORMAL
    ) =
        synchronized(endCallbackLock) {
            // Looks up the newest entry with this id, so a timer for a removed action does
            // nothing, and the found entry rather than the passed one goes to endCallback.
            layoutActions.lastOrNull { it.id == layoutAction.id }
                ?.let {
                    if (!it.isStopped) endCallback(it, udpStates)
                }
        }

    private fun endPreviousActionIfNeeded(currentAction: LayoutAction): LayoutAction? =
        layoutActions.lastOrNull()
            ?.takeIf {
                // Pops the top entry while it is readyToBeClosed and the action just closed has no
                // change actions, recursing downward; returns the last entry popped, or null if
                // none.
                it.readyToBeClosed()
                        // Don't close if have future changes
                        && !currentAction.state.hasChangeActions()
            }
            ?.let { action ->
                action.isStopped = true

                layoutActionTimers[action.id]?.stop()
                layoutActionTimers.remove(action.id)

                layoutActions.remove(action)

                return@let endPreviousActionIfNeeded(action) ?: action
            }

    private fun log(message: String) = Logger.log(LogType.Layout, "ActionManager", message)
}
