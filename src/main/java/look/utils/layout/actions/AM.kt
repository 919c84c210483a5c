/*
 * Decides which scene is on screen and what each of its layers plays, in response to triggered
 * actions, layout actions and scene rotation. A scene comes from sceneBuilder, updateProviders
 * fills its content and widget providers from an optional saved State, updateActions restarts the
 * saved change and update actions with their timers, and the listener is told last. Change-scene
 * actions form a stack in changeActions, each holding the scene state to go back to; update
 * actions are keyed by layer id, with one timer per layer. pause() packs all of this into a
 * serializable State, and update(), restore() and the end handlers feed such a State back through
 * the same rebuild path. Most scene switches call pause() first, so the outgoing state is captured
 * before setCurrentScene releases the old scene.
 */
package look.utils.layout.actions

import com.soywiz.klock.DateTime
import kotlinx.serialization.Serializable
import look.model.BaseAction
import look.model.CloseableBaseAction
import look.model.ContentEventAction
import look.model.ContentSettings
import look.model.ContentSettingsImage
import look.model.ContentType
import look.model.FSEventAction
import look.model.ModifierLayerAction
import look.model.ModifierWidgetAction
import look.model.SceneEventAction
import look.model.raw.ModifierPropertiesSocketCommand
import look.model.raw.SceneRotation
import look.utils.LogType
import look.utils.Logger
import look.utils.LookCallbackHolder
import look.utils.Timer
import look.utils.kodein
import look.utils.layout.LayoutData
import look.utils.layout.SceneData
import look.utils.layout.SceneRotator
import look.utils.layout.content.ContentDataProvider
import look.utils.layout.content.Source
import org.kodein.di.erased.instance

private const val TAG = "ActionManager"

class AM(private val listener: Listener, private val sceneBuilder: SceneBuilder) :
    SceneRotator.Listener {

    /**
     * Resolved lazily from kodein; the timer end handlers read the last user interaction time from
     * it.
     */
    private val callbackHolder: LookCallbackHolder by kodein.instance()

    /**
     * Only the topmost change action runs a timer, so a single slot is enough; each start stops
     * the previous timer first.
     */
    private var changeActionTimer: Timer? = null

    /**
     * The rotator calls back into canRotate(), rotateScene() and sceneRotation on this object.
     */
    private val sceneRotator = SceneRotator(this)

    /** The scene its providers are built for; the layout helper hears of it only once they are built. */
    var currentScene = SceneData()
        private set

    /**
     * Saved state of the main layer's scheduled content, taken before an action, rotation or link
     * replaces it, so the playlist can resume where it stopped; release() and setCurrentLACScene()
     * clear it.
     */
    private var playlistState: ContentDataProvider.State? = null

    /**
     * Used as a stack: the last entry is the active one, and the first holds the scene state from
     * before the whole chain of changes began.
     */
    private val changeActions = mutableListOf<ChangeSceneAction>()
    /**
     * Keyed by layer id, so a second action on the same layer replaces the first entry.
     */
    private val updateActions = mutableMapOf<String, UpdateSceneAction>()
    /**
     * Shares the layer-id keys of updateActions; each entry is the timer of that layer's action.
     */
    private val updateActionsTimers = mutableMapOf<String, Timer>()

    /**
     * The holder calls back with the default NORMAL reason unless it passes another one.
     */
    private val lacHolder = LayoutActionsHolder(::handleLayoutActionEnd)

    /**
     * Validation runs in a fixed order: layout actions first, since an invalid one swaps in the
     * state it saved; then scene rotation, which may reduce the state to its playlist; then change
     * and update actions against whatever state results. Everything is released only after
     * validation and before the rebuild. With a null state every step returns null and the scene
     * comes from buildSceneByID(null).
     */
    fun update(currentState: State? = null) {
        val validatedStateA = validateLayoutActions(currentState)
        val validatedStateB = validateSceneRotation(validatedStateA)
        val validatedState = validateStateActions(validatedStateB)
        release()
        updateByState(validatedState)
    }

    /**
     * Skips validation and the full release; setCurrentScene still releases the current scene and
     * update actions, and updateActions() reloads the change actions from the state.
     */
    fun restore(state: State) {
        updateByState(state)
    }

    /**
     * Order matters: the scene must be set before its providers are built, action timers start
     * only once the providers exist, and the listener is told last so it sees the finished scene.
     */
    private fun updateByState(currentState: State?) {
        val sceneId = currentState?.currentSceneState?.id
        val scene = sceneBuilder.buildSceneByID(sceneId)
        setCurrentScene(scene)
        updateProviders(currentScene, currentState)
        updateActions(currentState)
        lacHolder.update(currentState)
        sceneRotator.update(currentState?.sceneRotationState)
        listener.updateScene(currentScene)
    }

    fun updateMainSource(source: Source) {
        val cdp = currentScene.getMainCDP()
        // While an update action owns the main layer, its content is left alone;
        // handleUpdateActionEnd later restores the layer from saved state.
        if (cdp == null || updateActions.containsKey(cdp.id)) return
        cdp.updateSource(newSource = source, newDefaultSource = sceneBuilder.buildDefaultSource(), reset = false)
    }

    /**
     * Three outcomes: an existing main CDP gets the default source; if there is no default source,
     * that CDP is released, removed and reported as null; if there is no main CDP, one is built
     * for the main layer as SCHEDULE and registered under the layer id.
     */
    fun updateDefaultMainSource() {
        val cdp = currentScene.getMainCDP()
        if (cdp != null) {
            val source = sceneBuilder.buildDefaultSource()
            if (source != null) {
                cdp.updateSource(newSource = source, newDefaultSource = source, reset = false)
            } else {
                cdp.release()
                currentScene.removeCDP(cdp.id)
                listener.updateCDP(cdp.id, null)
            }
        } else {
            currentScene.getMainLayer()?.let {
                val mainCDP = sceneBuilder.buildCDP(
                    layerData = it,
                    isMain = it.isMain(),
                    type = ContentDataProvider.TYPE.SCHEDULE
                )
                if (mainCDP != null) {
                    currentScene.cdpMap[it.id()] = mainCDP
                    listener.updateCDP(mainCDP.id, mainCDP)
                }
            }
        }
    }

    fun verifyProviders() {
        currentScene.cdpMap.values.forEach { cdp ->
            cdp.verify()
        }
        currentScene.wdpMap.values.forEach { wdp ->
            wdp.verify()
        }
    }

    /**
     * Layout actions are not touched here; releaseLayoutActions() clears them separately.
     */
    fun release() {
        currentScene.release()
        currentScene = SceneData()
        playlistState = null
        releaseChangeActions()
        releaseUpdateActions()
        sceneRotator.release()
    }

    /**
     * Also records how long each action has run, so its timer can resume later. A change action
     * adds to skip, while an update action overwrites it, because startUpdateSceneAction moves
     * skip into startTime and resets it. Example: an update action starts at 1000 with skip 0 and
     * is paused at 4000, giving skip 3000; restarted at 10000, startTime becomes 7000 and skip 0;
     * paused at 12000, skip becomes 5000. The lists and maps are copied into the State, so later
     * changes to the live collections do not alter it.
     */
    fun pause(): State {
        currentScene.pause()
        saveMainCDPState()
        lacHolder.pause()
        sceneRotator.pause()
        changeActionTimer?.stop()
        // Only the topmost change action has a running timer, so only its elapsed time is added.
        changeActions.lastOrNull()?.let { action ->
            action.skip += DateTime.nowLocal().local.unixMillisLong - action.startTime
        }
        updateActions.values.forEach { action ->
            updateActionsTimers[action.layerId]?.stop()
            action.skip = DateTime.nowLocal().local.unixMillisLong - action.startTime
        }
        return State(
            currentSceneState = currentScene.getState(updateActions.toMutableMap()),
            playlistState = playlistState,
            changeSceneActions = changeActions.toMutableList(),
            layoutActions = lacHolder.state().toMutableList(),
            sceneRotationState = sceneRotator.state()
        )
    }

    fun handleAction(action: BaseAction?, modifierProperties: ModifierPropertiesSocketCommand? = null) {
        if (action != null) {
            log("handleAction(): for action ${action.id}")
            // Any subtype not listed matches no branch and does nothing.
            when (action) {
                is FSEventAction -> handleFullScreenContentAction(action)
                is SceneEventAction -> handleLinkedTypeSceneAction(action)
                is ContentEventAction -> {
                    val sceneId = currentScene.id()
                    // The same content action either swaps the layer in place or first switches to
                    // the target scene.
                    if (sceneId == action.sceneId) {
                        handleLayerContentSameSceneAction(action)
                    } else {
                        handleLayerContentOtherSceneAction(action)
                    }
                }
                is ModifierWidgetAction,
                is ModifierLayerAction -> {
                    log("handleAction(): modifier props = ${modifierProperties}")
                    log("handleAction(): modifier actions aren't supported")
                }
            }
        } else {
            log("handleAction(): no action found")
        }
    }

    /**
     * Captures what the CDP is showing (an empty id if nothing), how far it has played and its
     * duration, together with the given layout state, and pushes this onto the holder. The scene
     * then switches to the main scene through setCurrentLACScene, which pauses the old scene and
     * drops the playlist, change and update actions and rotation, and the providers are built with
     * no saved state.
     */
    fun handleLayoutAction(state: LayoutData.State, cdp: ContentDataProvider) {
        val contentId = cdp.getCurrentContent()?.contentId ?: ""
        val cdpState = cdp.state
        val duration = cdp.calculateDuration()
        val skip = cdp.getCurrentContentSkip()
        val startTime = DateTime.nowLocal().local.unixMillisLong
        val lac = LayoutAction(
            contentId, startTime, skip, state, duration, cdpState
        )
        lacHolder.add(lac)
        setCurrentLACScene(sceneBuilder.buildMainScene())
        updateProviders(currentScene, null)
        updateActions(null)
        sceneRotator.update()
        lacHolder.restartAll()
        listener.updateScene(currentScene)
    }

    /**
     * Ends the current layout action with the NORMAL reason; does nothing when none is active.
     */
    fun endCurrentLayoutAction() {
        lacHolder.getCurrent()?.let { layoutAction ->
            handleLayoutActionEnd(layoutAction)
        }
    }

    fun isInLAC(): Boolean {
        return lacHolder.isInLAC()
    }

    /**
     * A stopped action is handled again only once it has expired. MAIN_CYCLE_ROTATION drops every
     * layout action and goes back to this action's saved state; any other reason lets
     * lacHolder.endAction pick the action whose state to return to, given the change actions, and
     * a null result leaves everything as it is. The scene is then rebuilt from that layout state,
     * and the reason decides how rotation and the listener go on.
     */
    private fun handleLayoutActionEnd(layoutAction: LayoutAction, reason: LayoutActionEndReason = LayoutActionEndReason.NORMAL) {
        if (layoutAction.isStopped && !layoutAction.isExpired) return
        log("handleLayoutActionEnd() for action ${layoutAction.id}")
        sceneRotator.pause()
        val currentAction = when (reason) {
            LayoutActionEndReason.MAIN_CYCLE_ROTATION -> {
                lacHolder.release()
                layoutAction
            }
            else -> {
                lacHolder.endAction(layoutAction, changeActions)
            }
        }
        if (currentAction != null) {
            listener.endLayoutAsContent(currentAction.state)
            val validatedState = validateStateActions(State.fromLayoutState(currentAction.state))
            val scene = sceneBuilder.buildSceneByID(validatedState?.currentSceneState?.id)
            setCurrentScene(scene)
            updateProviders(currentScene, validatedState)
            updateActions(validatedState)
            // Set only after the providers are built, so they take their main state from
            // validatedState itself.
            playlistState = validatedState?.playlistState
            when (reason) {
                LayoutActionEndReason.MAIN_CYCLE_ROTATION -> {
                    if (canRotate()) sceneRotator.update(validatedState?.sceneRotationState)
                    // The switch is deferred until the main CDP's next content, so the content now
                    // playing is not cut off.
                    listener.updateSceneAfterNextCDPContent(currentScene, currentScene.getMainCDP())
                }
                LayoutActionEndReason.SCENE_ROTATION -> {
                    if (canRotate()) rotateScene()
                }
                else -> {
                    if (canRotate()) sceneRotator.update(validatedState?.sceneRotationState)
                    // Waits for the next content of the CDP whose state the layout action saved,
                    // or null if the new scene has no CDP under that id.
                    listener.updateSceneAfterNextCDPContent(
                        currentScene,
                        currentScene.cdpMap[currentAction.cdpState?.id]
                    )
                }
            }
        }
    }

    /**
     * One base action can create both a change action and an update action (full-screen and
     * other-scene content do), so both are looked up; only the topmost change action can match.
     */
    fun handleCloseButton(closeableBaseAction: CloseableBaseAction?) {
        if (closeableBaseAction != null) {
            log("handleCloseButton(): for action ${closeableBaseAction.id}")
            val changeAction = findCurrentChangeSceneActionByID(closeableBaseAction.id)
            if (changeAction != null) {
                handleChangeActionEnd(changeAction)
                listener.updateScene(currentScene)
            }
            val updateAction = findUpdateSceneActionByID(closeableBaseAction.id)
            if (updateAction != null) {
                handleUpdateActionEnd(updateAction)
            } else {
                log("handleCloseButton(): no action found")
            }
        } else {
            log("handleCloseButton(): no action found")
        }
    }

    /**
     * Called when a layer's content has finished; it ends the topmost change action if that action
     * targets this layer, and the layer's update action.
     */
    fun handleActionContentEnd(layerID: String) {
        log("handleActionContentEnd(): for layer $layerID")
        val changeAction = findCurrentChangeSceneActionByLayerID(layerID)
        if (changeAction != null) {
            handleChangeActionEnd(changeAction)
            listener.updateScene(currentScene)
        }
        val updateAction = findUpdateSceneActionByLayerID(layerID)
        if (updateAction != null) {
            handleUpdateActionEnd(updateAction)
        }
    }

    /**
     * Only images get settings, and only when the layer runs an update action that sets a
     * contentMode and the layer exists in the current scene; every other case yields null. The
     * background colour and transparency come from the layer data.
     */
    fun getContentPayload(layerID: String, type: ContentType): ContentSettings? {
        return when (type) {
            ContentType.Image -> {
                updateActions[layerID]?.let { action ->
                    action.baseAction.contentMode?.let { contentMode ->
                        currentScene.getLayerByID(layerID)?.let { layer ->
                            ContentSettingsImage(
                                contentMode,
                                layer.data.bgColor,
                                layer.data.bgTransparency,
                            )
                        }
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Checks only the last layout action. If it is invalid, it is removed from the given list in
     * place, and the check runs again on the state saved inside that action, which keeps the
     * remaining list. Example: list [A, B] with B invalid and A valid removes B, moves to B's
     * saved state with list [A], then A passes and that state is returned. If every entry fails,
     * the state saved in the earliest one is returned with an empty list.
     */
    private fun validateLayoutActions(currentState: State?): State? {
        if (currentState == null) return null
        val lac = currentState.layoutActions.lastOrNull()
        if (lac != null) {
            val validatedState = if (!listener.isValidLayoutAction(lac)) {
                currentState.layoutActions.removeLast()
                validateLayoutActions(
                    State(
                        currentSceneState = lac.state.currentSceneState,
                        playlistState = lac.state.playlistState,
                        changeSceneActions = lac.state.changeSceneActions.toMutableList(),
                        layoutActions = currentState.layoutActions,
                        sceneRotationState = lac.state.sceneRotationState,
                    )
                )
            } else {
                currentState
            }
            if (validatedState != null) return validatedState
        }
        return currentState
    }

    /**
     * If the saved state expects rotation but rotation is now off, all but the playlist state is
     * dropped, so the default scene starts with only the main playlist position kept.
     */
    private fun validateSceneRotation(currentState: State?): State? {
        if (currentState == null) return null
        if (currentState.sceneRotationState.enabled && !listener.getSceneRotationOption().enabled) {
            return State(playlistState = currentState.playlistState)
        }
        return currentState
    }

    /**
     * Peels invalid change actions off the top of the stack in place, each time falling back to
     * the scene state the removed action saved, until the top one is valid or none remain. Invalid
     * update actions are then removed together with their close-button widget and its saved widget
     * state; for base action id x1 that widget id is cb_x1.
     */
    private fun validateStateActions(currentState: State?): State? {
        if (currentState == null) return null
        val changeAction = currentState.changeSceneActions.lastOrNull()
        if (changeAction != null) {
            val validatedState = if (!listener.isValidChangeAction(changeAction)) {
                currentState.changeSceneActions.removeLast()
                currentState.currentSceneState.actionWidgets.clear()
                currentState.currentSceneState.wdpStates.clear()
                validateStateActions(
                    State(
                        currentSceneState = changeAction.state,
                        playlistState = currentState.playlistState,
                        changeSceneActions = currentState.changeSceneActions,
                        layoutActions = currentState.layoutActions
                    )
                )
            } else {
                currentState
            }
            if (validatedState != null) return validatedState
        }
        // Reached only when the state holds no change actions, since any earlier result returns
        // above.
        val iterator = currentState.currentSceneState.updateSceneActions.entries.iterator()
        while (iterator.hasNext()) {
            val updateAction = iterator.next().value
            if (!listener.isValidUpdateAction(updateAction)) {
                val id = "cb_${updateAction.baseAction.id}"
                currentState.currentSceneState.actionWidgets.removeAll { it.id == id }
                currentState.currentSceneState.wdpStates.remove(id)
                // Removing through the iterator avoids modifying the map while iterating over it.
                iterator.remove()
            }
        }
        return currentState
    }

    /**
     * Change actions and playlistState survive this; callers rebuild providers and reload actions
     * afterwards.
     */
    private fun setCurrentScene(sceneData: SceneData) {
        currentScene.release()
        releaseUpdateActions()
        currentScene = sceneData
    }

    /**
     * Unlike setCurrentScene, the old scene is paused rather than released.
     */
    private fun setCurrentLACScene(sceneData: SceneData) {
        currentScene.pause()
        playlistState = null
        releaseChangeActions()
        releaseUpdateActions()
        sceneRotator.release()
        currentScene = sceneData
    }

    override val sceneRotation: SceneRotation
        get() = listener.getSceneRotationOption()

    override fun canRotate(): Boolean {
        // Rotation is allowed only while no change or update action is active.
        return updateActions.isEmpty() && changeActions.isEmpty()
    }

    /**
     * pause() saves the main playlist into playlistState and the layout state, then the scene
     * after the current one is built with fresh providers. Restoring the main CDP from
     * playlistState lets the playlist continue across scenes, and the layout holder gets the saved
     * state back.
     */
    override fun rotateScene() {
        val currentState = pause()
        val scene = sceneBuilder.buildNextScene(currentScene.id())
        setCurrentScene(scene)
        updateProviders(currentScene, null)
        restoreMainCDPState(playlistState)
        lacHolder.update(currentState)
        sceneRotator.update()
        listener.updateScene(currentScene)
    }

    private fun saveMainCDPState() {
        // Skipped during a layout action, in a full-screen scene, or while an update action owns
        // the main layer, so playlistState only ever holds scheduled playlist state, never action
        // content.
        if (lacHolder.isInLAC() || currentScene.isFS()) return
        val cdp = currentScene.getMainCDP()
        if (cdp != null && !updateActions.containsKey(cdp.id)) {
            playlistState = cdp.state
        }
    }

    private fun restoreMainCDPState(cdpState: ContentDataProvider.State?) {
        // Mirrors saveMainCDPState: a main layer under an update action keeps its action content.
        if (lacHolder.isInLAC()) return
        if (cdpState != null) {
            val cdp = currentScene.getMainCDP()
            if (cdp != null && !updateActions.containsKey(cdp.id)) {
                cdp.restoreState(cdpState)
            }
        }
    }

    /**
     * The full-screen scene is built first, and the call does nothing if it has no main layer.
     * pause() then captures the current scene, which becomes the change action's state to return
     * to. The full-screen main CDP is switched to the action content, keeping its paused state for
     * the update action, or a new CDP is created, in which case a null state makes
     * handleUpdateActionEnd release it when the action ends. The old scene is released only after
     * the new content is ready.
     */
    private fun handleFullScreenContentAction(action: FSEventAction) {
        log("handleFullScreenContentAction(): actionId = ${action.id}")
        val scene = sceneBuilder.buildFSScene()
        val fsLayer = scene.getMainLayer() ?: return
        val newState = pause()
        val sceneState = newState.currentSceneState
        val changeAction = ChangeSceneAction(
            baseAction = action,
            state = sceneState
        )
        startChangeSceneAction(changeAction)
        changeActions.add(changeAction)
        val currentCDP = scene.getMainCDP()
        val currentCDPState = if (currentCDP != null) {
            val pausedCDPState = currentCDP.pause()
            currentCDP.updateSource(
                sceneBuilder.buildSource(action.content),
                reset = true,
                type = ContentDataProvider.TYPE.ACTION
            )
            pausedCDPState
        } else {
            val newCDP = sceneBuilder.buildCDP(fsLayer.id(), action.content, fsLayer.isMain())
            scene.cdpMap[fsLayer.id()] = newCDP
            null
        }
        setCurrentScene(scene)
        val updateAction = UpdateSceneAction(
            baseAction = action,
            layerId = fsLayer.id(),
            state = currentCDPState
        )
        startUpdateSceneAction(updateAction)
        sceneBuilder.addCloseButton(currentScene, action)
        listener.updateScene(currentScene)
    }

    /**
     * Does nothing if the target is already showing or cannot be built. There is no update action,
     * so the main CDP continues from playlistState and layout actions restart on the linked scene;
     * the close button is added to it.
     */
    private fun handleLinkedTypeSceneAction(action: SceneEventAction) {
        log("handleLinkedTypeSceneAction(): actionId = ${action.id}")
        if (currentScene.id() == action.sceneId) return
        val scene = sceneBuilder.buildSceneByIdOrNull(id = action.sceneId) ?: return
        val newState = pause()
        val sceneState = newState.currentSceneState
        val changeAction = ChangeSceneAction(
            baseAction = action,
            state = sceneState
        )
        changeActions.add(changeAction)
        startChangeSceneAction(changeAction)
        setCurrentScene(scene)
        updateProviders(currentScene, null)
        restoreMainCDPState(playlistState)
        lacHolder.restartAll()
        sceneBuilder.addCloseButton(currentScene, action)
        listener.updateScene(currentScene)
    }

    /**
     * The target scene and layer are checked before anything is paused, so a missing target
     * changes nothing. pause() saves the outgoing scene for the change action, the new scene gets
     * fresh providers, and the target layer's CDP is switched to the action content.
     */
    private fun handleLayerContentOtherSceneAction(action: ContentEventAction) {
        log("handleLayerContentOtherSceneAction(): actionId = ${action.id}")
        val scene = sceneBuilder.buildSceneByIdOrNull(id = action.sceneId) ?: return
        val layer = scene.layersMap[action.layerId] ?: return
        val newState = pause()
        val sceneState = newState.currentSceneState
        setCurrentScene(scene)
        updateProviders(currentScene, null)
        val currentCDP = currentScene.getCDP(layer.id())
        val currentCDPState = if (currentCDP != null) {
            val pausedCDPState = currentCDP.pause()
            currentCDP.updateSource(
                sceneBuilder.buildSource(action.content),
                reset = true,
                type = ContentDataProvider.TYPE.ACTION
            )
            pausedCDPState
        } else {
            val newCDP = sceneBuilder.buildCDP(layer.id(), action.content, layer.isMain())
            currentScene.cdpMap[layer.id()] = newCDP
            null
        }
        val changeAction = ChangeSceneAction(
            baseAction = action,
            state = sceneState
        )
        startChangeSceneAction(changeAction)
        changeActions.add(changeAction)
        val updateAction = UpdateSceneAction(
            baseAction = action,
            layerId = layer.id(),
            state = currentCDPState
        )
        // The update action is registered before the main CDP is restored, so if the target is the
        // main layer, restoreMainCDPState skips it and the action content stays.
        startUpdateSceneAction(updateAction)
        restoreMainCDPState(playlistState)
        sceneBuilder.addCloseButton(currentScene, action)
        listener.updateScene(currentScene)
    }

    /**
     * Stays on the current scene, with no change action. If the layer already runs an update
     * action, that action's saved state is carried over, so ending the new action goes back to the
     * original content rather than the previous action's, and the old close button and timer go
     * away. Otherwise the CDP's paused state is saved, and for a main layer it also becomes
     * playlistState. Rotation is paused, and the listener gets only the changed CDP and
     * close-button widget, not a whole scene.
     */
    private fun handleLayerContentSameSceneAction(action: ContentEventAction) {
        log("handleLayerContentSameSceneAction(): actionId = ${action.id}")
        val layer = currentScene.layersMap[action.layerId] ?: return
        var currentCDP = currentScene.getCDP(layer.id())
        var currentCDPState: ContentDataProvider.State? = null
        if (currentCDP != null) {
            val currentUpdateAction = updateActions.values.firstOrNull { it.layerId == action.layerId }
            if (currentUpdateAction != null) {
                sceneBuilder.removeCloseButton(currentScene, currentUpdateAction.baseAction)
                currentCDPState = currentUpdateAction.state
                currentCDP.release()
                // Only the timer stops here; the map entry for this layer is overwritten by
                // startUpdateSceneAction below.
                releaseUpdateAction(currentUpdateAction)
            } else {
                currentCDPState = currentCDP.pause()
                if (layer.data.isMain) {
                    playlistState = currentCDPState
                }
            }
            currentCDP.updateSource(
                sceneBuilder.buildSource(action.content),
                reset = true,
                type = ContentDataProvider.TYPE.ACTION
            )
        } else {
            val newCDP = sceneBuilder.buildCDP(layer.id(), action.content, layer.isMain())
            currentScene.cdpMap[layer.id()] = newCDP
            currentCDP = newCDP
        }
        sceneRotator.pause()
        val updateAction = UpdateSceneAction(
            baseAction = action,
            layerId = layer.id(),
            state = currentCDPState
        )
        startUpdateSceneAction(updateAction)
        if (currentCDP != null) {
            val wdp = sceneBuilder.addCloseButton(currentScene, action)
            if (wdp != null) {
                listener.updateWDP(null, wdp)
            }
            listener.updateCDP(currentCDP.id, currentCDP)
        }
    }

    /**
     * A timed action whose remaining duration is null, zero or negative is ended right away
     * through the timer end path. An action without a timer stays until it is closed or its
     * content ends.
     */
    private fun startChangeSceneAction(changeAction: ChangeSceneAction) {
        changeActionTimer?.stop()
        if (changeAction.useTimer()) {
            val duration = changeAction.durationWithSkipSafe()
            if (duration != null && duration > 0) {
                val timer = Timer()
                timer.start(duration) { handleChangeActionTimerEnd(changeAction) }
                changeAction.startTime = DateTime.nowLocal().local.unixMillisLong
                changeActionTimer = timer
            } else {
                handleChangeActionTimerEnd(changeAction)
            }
        }
    }

    /**
     * With interaction control, the action ends only after a full durationReal() without user
     * interaction; otherwise the timer is rearmed for the remainder. Example: durationReal 30000
     * ms with the last interaction 10000 ms ago rearms for 20000 ms. With no callback the
     * timestamp is 0, so the elapsed time equals the current Unix time in milliseconds.
     */
    private fun handleChangeActionTimerEnd(changeAction: ChangeSceneAction) {
        if (changeAction.shouldControlInteraction()) {
            val ts = callbackHolder.lookCallback?.getLastInteractionTS() ?: 0L
            val interactionDuration = DateTime.nowUnixLong() - ts
            if (interactionDuration >= changeAction.durationReal()) {
                handleChangeActionEnd(changeAction, true)
                listener.updateScene(currentScene)
            } else {
                val duration = changeAction.durationReal() - interactionDuration
                val timer = Timer()
                timer.start(duration) { handleChangeActionTimerEnd(changeAction) }
                changeActionTimer = timer
            }
        } else {
            handleChangeActionEnd(changeAction, true)
            listener.updateScene(currentScene)
        }
    }

    /**
     * The isStopped flag keeps a timer, close button and content end from ending the same action
     * twice. When the timer ends (shouldRestoreState), the whole chain is dropped and the state
     * saved by the first change action is applied on the main scene. Otherwise only this action is
     * popped, its saved scene is rebuilt, and the remaining change actions are reloaded, with the
     * new top restarting its timer.
     */
    private fun handleChangeActionEnd(changeAction: ChangeSceneAction, shouldRestoreState: Boolean = false) {
        if (changeAction.isStopped) return
        changeAction.isStopped = true
        val newState = pause()
        if (shouldRestoreState) {
            val action = changeActions.firstOrNull()
            val sceneState = action?.state
            val restoredState = if (action != null && sceneState != null) {
                State(
                    currentSceneState = sceneState,
                    playlistState = newState.playlistState,
                    layoutActions = newState.layoutActions,
                    sceneRotationState = newState.sceneRotationState
                )
            } else {
                null
            }
            releaseChangeActions()
            val validatedState = validateStateActions(restoredState)
            setCurrentScene(sceneBuilder.buildMainScene())
            updateProviders(currentScene, validatedState)
            updateActions(validatedState)
            lacHolder.update(validatedState)
        } else {
            releaseChangeAction(changeAction)
            val newState = State(
                changeAction.state,
                newState.playlistState,
                changeActions.toMutableList(),
                newState.layoutActions,
                newState.sceneRotationState
            )
            val validatedState = validateStateActions(newState)
            val scene = sceneBuilder.buildSceneByID(validatedState?.currentSceneState?.id)
            setCurrentScene(scene)
            updateProviders(currentScene, validatedState)
            updateActions(validatedState)
            lacHolder.update(validatedState)
        }
        // Rotation resumes only once no action remains, and layout actions are checked again only
        // after the last change action is gone.
        if (canRotate()) sceneRotator.update()
        if (changeActions.isEmpty()) lacHolder.checkCurrentAction()
    }

    /**
     * The entry is removed from updateActions before canRotate() is checked at the end. A saved
     * state means the CDP existed before the action and is restored, with a main layer preferring
     * playlistState because it may have been updated meanwhile. A null state means the CDP was
     * created for the action, so it is released and removed. The close button goes in both cases.
     */
    private fun handleUpdateActionEnd(updateAction: UpdateSceneAction) {
        if (updateAction.isStopped) return
        updateAction.isStopped = true
        updateActionsTimers[updateAction.layerId]?.stop()
        updateActions.remove(updateAction.layerId)
        val cdp = currentScene.getCDP(updateAction.layerId)
        if (cdp != null) {
            val state = updateAction.state
            if (state != null) {
                cdp.restoreState(
                    if (cdp.isMain && playlistState != null) playlistState!!
                    else state
                )
                listener.updateCDP(cdp.id, cdp)
            } else {
                cdp.release()
                currentScene.removeCDP(cdp.id)
                listener.updateCDP(cdp.id, null)
            }
            sceneBuilder.removeCloseButton(currentScene, updateAction.baseAction)
            listener.updateWDP(null, null)
        }
        if (canRotate()) sceneRotator.update()
    }

    private fun findCurrentChangeSceneActionByID(baseActionID: String): ChangeSceneAction? {
        // Only the topmost change action can be closed.
        val changeAction = changeActions.lastOrNull()
        if (changeAction == null || changeAction.baseAction.id != baseActionID) return null
        return changeAction
    }

    private fun findCurrentChangeSceneActionByLayerID(layerID: String): ChangeSceneAction? {
        // Only the topmost change action is checked; a full-screen action matches the current main
        // layer, a content action its own layerId, and any other type never matches.
        val changeAction = changeActions.lastOrNull()
        if (changeAction == null) return null
        when (changeAction.baseAction) {
            is FSEventAction -> {
                val mainLayerId = currentScene.getMainLayer()?.id()
                if (layerID == mainLayerId) return changeAction
            }
            is ContentEventAction -> {
                if (layerID == changeAction.baseAction.layerId) return changeAction
            }
            else -> {}
        }
        return null
    }

    private fun findUpdateSceneActionByID(baseActionID: String): UpdateSceneAction? {
        // At most one match per layer, since updateActions is keyed by layer id.
        return updateActions.values.firstOrNull { it.baseAction.id == baseActionID }
    }

    private fun findUpdateSceneActionByLayerID(layerID: String): UpdateSceneAction? {
        return updateActions.values.firstOrNull { it.layerId == layerID }
    }

    private fun releaseChangeActions() {
        changeActionTimer?.stop()
        changeActions.clear()
    }

    private fun releaseChangeAction(changeAction: ChangeSceneAction) {
        // Stops the single change timer whichever action is removed, since only the topmost one
        // runs it.
        changeActionTimer?.stop()
        changeActions.remove(changeAction)
    }

    private fun releaseUpdateActions() {
        // Stops every layer timer and clears the actions map.
        updateActionsTimers.forEach { it.value.stop() }
        updateActions.clear()
    }

    private fun releaseUpdateAction(updateAction: UpdateSceneAction) {
        updateActionsTimers[updateAction.layerId]?.stop()
    }

    /**
     * Separate from release(), which leaves layout actions in place.
     */
    fun releaseLayoutActions() {
        lacHolder.release()
    }

    /**
     * Registers the action before any timer logic, so canRotate() and restoreMainCDPState see it
     * even when no timer runs. With a positive remaining duration, a timer starts and the saved
     * skip moves into startTime, as shown in pause(). An action without a timer drops the layer's
     * timer entry; one with a non-positive duration gets no timer and lasts until closed or its
     * content ends.
     */
    private fun startUpdateSceneAction(updateAction: UpdateSceneAction) {
        updateActions[updateAction.layerId] = updateAction
        updateActionsTimers[updateAction.layerId]?.stop()
        if (updateAction.useTimer()) {
            val duration = updateAction.durationWithSkip()
            if (duration > 0) {
                val timer = Timer()
                timer.start(duration) { handleUpdateActionTimerEnd(updateAction) }
                updateActionsTimers[updateAction.layerId] = timer
                updateAction.startTime = DateTime.nowLocal().local.unixMillisLong - updateAction.skip
                updateAction.skip = 0L
            }
        } else {
            updateActionsTimers.remove(updateAction.layerId)
        }
    }

    /**
     * Same interaction check as handleChangeActionTimerEnd, but it uses the last interaction on
     * this action's layer.
     */
    private fun handleUpdateActionTimerEnd(updateAction: UpdateSceneAction) {
        if (updateAction.shouldControlInteraction()) {
            val ts = callbackHolder.lookCallback?.getLastInteractionTS(updateAction.layerId) ?: 0L
            val interactionDuration = DateTime.nowUnixLong() - ts
            if (interactionDuration >= updateAction.durationReal()) {
                handleUpdateActionEnd(updateAction)
            } else {
                val duration = updateAction.durationReal() - interactionDuration
                val timer = Timer()
                timer.start(duration) { handleUpdateActionTimerEnd(updateAction) }
                updateActionsTimers[updateAction.layerId] = timer
            }
        } else {
            handleUpdateActionEnd(updateAction)
        }
    }

    /**
     * Clears the providers and action widgets and builds one CDP per layer. Autostart is off in
     * full-screen scenes and for layers with a saved update action, whose CDP state is restored
     * instead. A main layer with no saved CDP state falls back to the playlist state. During a
     * layout action, the main CDP of a non-full-screen scene is removed. Saved widget states are
     * rebuilt and refreshed with the current widget definition. Action widgets such as close
     * buttons come only from the saved state, so they are added back to widgetsMap too.
     */
    private fun updateProviders(scene: SceneData, sceneState: AM.State?) {
        scene.cdpMap.clear()
        scene.wdpMap.clear()
        scene.actionWidgets.clear()
        scene.layersMap.values.forEach { layer ->
            val autoStart = if (scene.isFS()) {
                false
            } else {
                if (sceneState != null) {
                    !(sceneState.currentSceneState.updateSceneActions.containsKey(layer.id()))
                } else {
                    true
                }
            }
            // The playlist state is only preferred for a main layer outside FS scenes and without a running update action
            val isMain = !scene.isFS() && !(sceneState?.currentSceneState?.updateSceneActions?.containsKey(layer.id()) ?: false) && layer.isMain()
            var cdpState = sceneState?.cdpState(layer.id(), isMain)
            if (cdpState == null && layer.isMain() && sceneState != null) {
                cdpState = sceneState.playlistState
            }
            val cdp = sceneBuilder.buildCDP(
                layerData = layer,
                isMain = layer.isMain(),
                updateSource = autoStart,
                state = cdpState,
                type = ContentDataProvider.TYPE.SCHEDULE
            )
            if (cdp != null) {
                scene.cdpMap[layer.id()] = cdp
            }
        }
        if (!scene.isFS() && lacHolder.isInLAC(sceneState)) {
            scene.removeMainCDP()
        }
        scene.widgetsMap.values.forEach { widget ->
            val wdpState = sceneState?.currentSceneState?.wdpStates?.get(widget.id)
            val wdp = if (wdpState != null) {
                sceneBuilder.buildWDP(wdpState.data)
                .also { it.updateData(widget) }
            } else {
                sceneBuilder.buildWDP(widget)
            }
            scene.wdpMap[widget.id] = wdp
        }
        if (sceneState != null) {
            scene.actionWidgets.addAll(sceneState.currentSceneState.actionWidgets)
            scene.actionWidgets.forEach { widget ->
                scene.widgetsMap[widget.id] = widget
                scene.wdpMap[widget.id] = sceneBuilder.buildWDP(widget)
            }
        }
    }

    /**
     * Clears all current actions and loads those from the state; only the topmost change action
     * starts its timer, while every update action starts, each turning its saved skip into
     * startTime.
     */
    private fun updateActions(sceneState: State?) {
        releaseChangeActions()
        releaseUpdateActions()
        sceneState?.let { state ->
            changeActions.addAll(state.changeSceneActions)
            updateActions.putAll(state.currentSceneState.updateSceneActions.toMap())
            changeActions.lastOrNull()?.let { changeAction ->
                startChangeSceneAction(changeAction)
            }
            updateActions.values.forEach { updateAction ->
                startUpdateSceneAction(updateAction)
            }
        }
    }

    private fun log(message: String) {
        Logger.log(LogType.Layout, "ActionManager", message)
    }

    /**
     * The lists are mutable so the validators can remove entries in place. State() with all
     * defaults means a default scene, no playlist, no actions and default rotation.
     */
    @Serializable
    data class State (
        val currentSceneState: SceneData.State = SceneData.State(),
        val playlistState: ContentDataProvider.State? = null,
        val changeSceneActions: MutableList<ChangeSceneAction> = mutableListOf(),
        val layoutActions: MutableList<LayoutAction> = mutableListOf(),
        val sceneRotationState: SceneRotator.SceneRotationState = SceneRotator.SceneRotationState()
    ) {

        companion object {
            /**
             * Copies the layout state's fields positionally, in the same order as the constructor.
             */
            fun fromLayoutState(state: LayoutData.State): State {
                return State(
                    state.currentSceneState,
                    state.playlistState,
                    state.changeSceneActions,
                    state.layoutActions,
                    state.sceneRotationState
                )
            }
        }

        /**
         * For a main layer the playlist state takes precedence over the layer's own saved state.
         */
        fun cdpState(id: String, isMain: Boolean = false): ContentDataProvider.State? {
            return if (isMain) {
                playlistState ?: currentSceneState.cdpStates[id]
            } else {
                currentSceneState.cdpStates[id]
            }
        }

        /**
         * Keeps only the playlist state; everything else returns to its default.
         */
        fun playListOnly(): State {
            return State(playlistState = playlistState)
        }
    }
}
