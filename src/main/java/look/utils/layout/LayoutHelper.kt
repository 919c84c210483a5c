/*
 * Chooses and runs the layout on screen, taking it from saved state, from the scheduler's current
 * cycle or from the default layout, and builds it through Builder into LayoutData. The AM instance
 * is created with AMListener and AMSceneBuilder, so its callbacks read this helper's layout,
 * currentCycle and currentScene at the moment of the call. Content and widget providers report
 * back through CDPListener and WDPListener, and these reports become EventBus messages for the UI.
 * init must run first to register for content status and cycle-change events. pause saves a
 * snapshot that the next updateData restores once and then clears.
 */
package look.utils.layout

import org.kodein.di.erased.instance
import look.data.memorycache.CacheModel
import look.model.BaseAction
import look.model.BaseWidget
import look.model.CloseableBaseAction
import look.model.ContentData
import look.model.ContentEventAction
import look.model.ContentSettings
import look.model.ContentType
import look.model.Events
import look.model.FSEventAction
import look.model.ModifierLayerAction
import look.model.ModifierWidgetAction
import look.model.Orientation
import look.model.SceneEventAction
import look.model.ScheduleCycleData
import look.model.WidgetButton
import look.model.WidgetCloseButton
import look.model.raw.ModifierPropertiesSocketCommand
import look.model.raw.SceneRotation
import look.model.ui.PayloadContentSettingsUpdate
import look.model.ui.PayloadContentUpdate
import look.model.ui.PayloadDownloadStatus
import look.model.ui.PayloadSceneUpdate
import look.model.ui.PayloadWidgetsUpdate
import look.model.ui.UIContentData
import look.model.ui.UISceneData
import look.model.ui.UIWidget
import look.repository.RepositoryLayoutState
import look.repository.RepositoryStatistics
import look.utils.EventBus
import look.utils.kodein
import look.utils.LogType
import look.utils.Logger
import look.utils.composite.ContentComposite
import look.utils.items.ContentManager
import look.utils.items.DownloadItem
import look.utils.layout.actions.AM
import look.utils.layout.actions.ChangeSceneAction
import look.utils.layout.actions.LayoutAction
import look.utils.layout.actions.Listener
import look.utils.layout.actions.SceneBuilder
import look.utils.layout.actions.UpdateSceneAction
import look.utils.layout.builder.Builder
import look.utils.layout.builder.UIBuilder
import look.utils.layout.content.ContentDataProvider
import look.utils.layout.content.Source
import look.utils.layout.widget.WidgetDataProvider

private const val TAG = "LayoutHelper"

/**
 * Listens to ContentManager status so that a layout whose own content changes status can be
 * rebuilt or ended; it is registered in init.
 */
class LayoutHelper : ContentManager.StatusListener {
    private var currentCycle: ScheduleCycleData? = null
    /**
     * When set, the next single-layer content update starts the whole scene instead of being sent;
     * set in updateSceneAfterNextCDPContent and cleared by startContentRotation.
     */
    private var startRotationOnContentUpdate = false

    private val cacheModel: CacheModel by kodein.instance()
    private val layoutStateRepo: RepositoryLayoutState by kodein.instance()
    private val eventBus: EventBus by kodein.instance()
    private val schedulingHelper: SchedulingHelper by kodein.instance()
    private val contentManager: ContentManager by kodein.instance()
    private val settingsMgr: SettingsManager by kodein.instance()
    private val repositoryStatistics: RepositoryStatistics by kodein.instance()

    private var am: AM = AM(AMListener(), AMSceneBuilder())
    private val builder: Builder = Builder(CDPListener(), WDPListener())
    private val validator: Validator = Validator()
    private val uiBuilder: UIBuilder = UIBuilder()

    /**
     * Both are replaced as whole objects when a layout is built or when AM reports a new scene, so
     * any reference to an older value is out of date after a rebuild.
     */
    private var layout: LayoutData = LayoutData()
    private var currentScene: SceneData = SceneData()

    /**
     * Rebuilt from currentScene on every read, so it follows the latest scene set through
     * updateScene.
     */
    private val uiScene: UISceneData
        get() = uiBuilder.getUIScene(currentScene)

    fun init() {
        contentManager.addListener(this)

        eventBus.addListener(Events.MsgCycleChange) {
            log("updateSceneAfterCycleChange()")
            updateData()
        }
    }

    /**
     * Writes null as the saved state and forgets the cycle, so the next updateData treats any
     * scheduled cycle as new and builds it from scratch.
     */
    fun release() {
        layoutStateRepo.writeState(null)
        am.release()
        am.releaseLayoutActions()
        layout.release()
        currentCycle = null
    }

    /**
     * The snapshot pairs am.pause() with the current cycle id; updateData reads it back on its
     * next call and restores it instead of building a layout.
     */
    fun pause() {
        val state = am.pause()
        val data = LayoutData.State.fromState(layout, state, currentCycle?.cycleId)
        layoutStateRepo.writeState(data)
        log("pause(): save state = $data")
    }

    /**
     * The checks run in a fixed order: saved state first, then a scheduled cycle compared with the
     * current one, then the default layout. For example, with no saved state, a scheduled cycle
     * and currentCycle null, it calls buildLayout(cycle, am.pause()).
     */
    fun updateData() {
        log("updateData()")

        layoutStateRepo.readState()?.also {
            log("updateData(): recover data from saved state")
            restoreLayout(it)
            // Cleared only after restoreLayout has run, and the return skips the scheduler checks
            // for this call.
            layoutStateRepo.clearState()
            return
        }

        schedulingHelper.getCurrentCycle()?.also { cycle ->
            currentCycle?.also {
                log("updateData(): check cycle changes")
                checkCurrentLayoutChanges(it, cycle)
            } ?: run {
                log("updateData(): new cycle assigned changed, build new layout")
                buildLayout(cycle, am.pause())
            }
            return
        }

        // With no cycle scheduled, a layout that was running for a cycle is replaced by the one
        // built for a null cycle; otherwise the current layout is only checked against the
        // default.
        currentCycle?.also {
            log("updateData(): no cycle, release current data and build default layout")
            buildLayout(null, am.pause())
        } ?: run {
            log("updateData(): no cycle, check default layout")
            checkCurrentDefaultLayoutChanges()
        }
    }

    fun onContentEnd(contentID: String, layerID: String) {
        log("onContentEnd(): id = $contentID, in layer = $layerID")

        // An unknown layerID is ignored, as is any layer not in the current scene.
        currentScene.cdpMap[layerID]?.nextContent()
    }

    fun onContentFailed(contentID: String, layerID: String) {
        log("onContentFailed(): id = $contentID, in layer = $layerID")

        // The failure is handed to the layer's provider; unknown layers are ignored.
        currentScene.cdpMap[layerID]?.contentFailed()
    }

    fun onWidgetAction(id: String) {
        // Only WidgetButton and WidgetCloseButton react, and only a WidgetButton click is counted
        // in statistics; unknown ids do nothing.
        currentScene.widgetsMap[id]?.also { button ->
            when (button) {
                is WidgetButton -> {
                    am.handleAction(button.action as BaseAction)
                    repositoryStatistics.updateWidgetStatistic(button.id)
                }
                is WidgetCloseButton -> {
                    am.handleCloseButton(button.action)
                }
                else -> Unit
            }
        }
    }

    fun onAction(id: String, props: ModifierPropertiesSocketCommand? = null) {
        // The first action in the layout with this id is used, and it is dispatched only if
        // isActionReady passes; an action that is not ready is dropped, not queued.
        layout.actions.find { it.id == id }?.also { action ->
           if (isActionReady(action)) {
               am.handleAction(action, props)
           }
        }
    }

    private fun isActionReady(action: BaseAction): Boolean {
        // This when has no else, so its five branches must cover every subtype of BaseAction and a
        // new subtype needs a branch here. A missing close image counts as ready, and modifier
        // actions need no download.
        return when (action) {
            is FSEventAction -> {
                val isContentReady = ContentComposite.isReady(action.content.id())
                // The cast throws ClassCastException if the close image holds something other than
                // a DownloadItem.
                val isCloseImageReady = action.closeImage?.let { ContentComposite.isItemReady(it.image as DownloadItem) } ?: true

                isContentReady && isCloseImageReady
            }
            is ContentEventAction -> {
                val isContentReady = ContentComposite.isReady(action.content.id())
                val isCloseImageReady = action.closeImage?.let { ContentComposite.isItemReady(it.image as DownloadItem) } ?: true

                isContentReady && isCloseImageReady
            }
            is SceneEventAction -> {
                action.closeImage?.let { ContentComposite.isItemReady(it.image as DownloadItem) } ?: true
            }
            is ModifierWidgetAction -> true
            is ModifierLayerAction -> true
        }
    }

    private fun onLayoutAction(cdp: ContentDataProvider) {
        log("onLayoutAction(): cdp = ${cdp.id}")

        // The state is captured before layout is reassigned, because fromState reads
        // layout.script; after that, layout becomes the one whose id is the provider's current
        // content.
        val state = am.pause()
        val data = LayoutData.State.fromState(layout, state, currentCycle?.cycleId)
        layout = builder.buildLayoutById(cdp.getCurrentContent()?.id())
        am.handleLayoutAction(data, cdp)
    }

    private fun checkCurrentLayoutChanges(currentCycle: ScheduleCycleData, foundCycle: ScheduleCycleData) {
        // Only the first difference in the order cycleId, layoutId, layoutTag, contentTag is
        // handled. For example, if both layoutId and contentTag change, only the layout rebuild
        // runs. A new cycleId rebuilds with no AM state, a new layoutId keeps only the playlist
        // part of the paused state, and a new layoutTag keeps all of it.
        when {
            currentCycle.cycleId != foundCycle.cycleId ->
            {
                log("updateData(): cycleId changed")
                buildLayout(foundCycle)
            }

            currentCycle.layoutId != foundCycle.layoutId ->
            {
                log("updateData(): layoutId changed")
                // While am.isInLAC() is true nothing happens and currentCycle is not updated, so
                // the same difference is found again on the next updateData.
                if (!am.isInLAC()) buildLayout(foundCycle, am.pause().playListOnly())
            }

            currentCycle.layoutTag != foundCycle.layoutTag ->
            {
                log("updateData(): layoutTag changed")
                if (!am.isInLAC()) buildLayout(foundCycle, am.pause())
            }

            currentCycle.contentTag != foundCycle.contentTag ->
            {
                log("updateData(): contentTag changed")
                // The new cycle is stored before either branch runs, so this contentTag change is
                // not seen again, even while in LAC.
                this.currentCycle = foundCycle
                if (!am.isInLAC()) {
                    val provider = builder.buildSource(foundCycle)
                    provider?.also { am.updateMainSource(it) }
                } else {
                    // Inside LAC: if the running script is not ready, the layout action ends; if
                    // it is ready, it is rebuilt by id with the paused state; with no script, only
                    // providers are verified.
                    val script = layout.script
                    if (script != null) {
                        if (!ContentComposite.isReady(script.scriptID)) {
                            am.endCurrentLayoutAction()
                        } else {
                            buildLayoutForLAC(script.scriptID, am.pause())
                        }
                    } else {
                        am.verifyProviders()
                    }
                }
            }
            else ->
            {
                // No tracked field changed: the main source is rebuilt from the cycle when Builder
                // returns one, and providers are verified in every case.
                val provider = builder.buildSource(foundCycle)
                provider?.also { am.updateMainSource(it) }
                am.verifyProviders()
            }
        }
    }

    private fun checkCurrentDefaultLayoutChanges() {
        // A default layout is kept and only its main source is refreshed; any other layout is
        // replaced by the one built for a null cycle.
        if (layout.isDefault()) {
            am.updateDefaultMainSource()
        } else {
            buildLayout(null, am.pause())
        }
    }

    private fun needToChangeOrientationSource(cycle: ScheduleCycleData) {
        cacheModel.data.scripts[cycle.layoutId]?.also { newscript -> // check layout orientation
            val orientation = settingsMgr.getLayoutOrientation()
            when {
                orientation == Orientation.portrait && layout.currentOrientation == Orientation.landscape ->
                {
                    if (!newscript.areOrientationsLinked) {
                        log("needToChangeOrientationSource(): update source to portrait")
                    }
                }
                orientation == Orientation.landscape && layout.currentOrientation == Orientation.portrait ->
                {
                    log("needToChangeOrientationSource(): update source to landscape")
                }
                else -> {}
            }
        }
    }

    private fun updateLayerContent(layerID: String?, content: UIContentData?) {
        // While the flag is set, layerID and content are not sent; the whole scene is started and
        // shown instead.
        if (startRotationOnContentUpdate) {
            startContentRotation()
        } else {
            eventBus.sendInternalEvent(Events.MsgContentUpdate, PayloadContentUpdate(layerID, content))
        }
    }

    private fun updateLayerContentSettings(layerID: String?, content: UIContentData?) {
        eventBus.sendInternalEvent(Events.MsgContentSettingsUpdate, PayloadContentSettingsUpdate(layerID, content))
    }

    private fun updateLayerWidgets(layerID: String?, widgets: List<UIWidget>) {
        eventBus.sendInternalEvent(Events.MsgWidgetsUpdate,  PayloadWidgetsUpdate(layerID, widgets))
    }

    private fun startContentRotation() {
        log("startContentRotation()")
        // The flag is cleared before providers start, so content updates made during start are
        // sent as normal layer updates and do not enter this method again.
        startRotationOnContentUpdate = false
        currentScene.cdpMap.values.forEach { it.start() }
        currentScene.wdpMap.values.forEach { it.start() }

        // A scene that has a layout-as-content provider switches layout instead of sending
        // MsgContentShow.
        currentScene.getLayoutAsContent()?.also {
            onLayoutAction(it)
        } ?: run {
            eventBus.sendInternalEvent(Events.MsgContentShow, PayloadSceneUpdate(uiScene))
        }
    }

    /**
     * currentCycle comes from the scheduler, not from the saved state. Only the script id and AM
     * state are restored; outside a layout action, a script other than the cycle's layout is rebuilt.
     */
    private fun restoreLayout(state: LayoutData.State) {
        layout.release()
        am.release()
        am.releaseLayoutActions()

        currentCycle = schedulingHelper.getCurrentCycle()
        layout = builder.buildLayoutById(state.scriptID)
        // The script is rebuilt before am.restore, so any scene-builder callback made during
        // restore reads the restored layout.
        am.restore(AM.State.fromLayoutState(state))
        // A saved script that is not the scheduled cycle's layout is replaced by that layout.
        currentCycle?.also { cycle ->
            if (!am.isInLAC() && cycle.layoutId != state.scriptID) buildLayout(cycle, am.pause().playListOnly())
        }
    }

    private fun buildLayout(cycle: ScheduleCycleData? = null, state: AM.State? = null) {
        log("buildLayout()")
        // currentCycle is set before am.update, so AMSceneBuilder.buildMainSource reads the new
        // cycle while the scene is built.
        am.release()
        am.releaseLayoutActions()
        layout.release()
        layout = builder.buildLayoutData(cycle)
        currentCycle = cycle
        am.update(state)
    }

    private fun buildLayoutForLAC(id: String, state: AM.State? = null) {
        log("buildLayoutForLAC()")
        // Unlike buildLayout, layout actions are not released and currentCycle is left unchanged,
        // so the cycle's own layout comes back when the layout action ends.
        am.release()
        layout.release()
        layout = builder.buildLayoutById(id)
        am.update(state)
    }

    private fun log(message: String) {
        Logger.log(LogType.Layout, "LayoutHelper", message)
    }

    override fun contentStatusChanged(id: String) {
        // While in LAC, if the running script stops being ready the layout action ends and nothing
        // else runs. Otherwise, any status change for the cycle's layoutId rebuilds that layout
        // with the full paused state.
        if (am.isInLAC()) {
            layout.script?.also { script ->
                if (script.scriptID == id && !ContentComposite.isReady(id)) {
                    am.endCurrentLayoutAction()
                    return
                }
            }
        }
        currentCycle?.also { cycle ->
            if (cycle.layoutId == id) buildLayout(cycle, am.pause())
        }
    }

    /**
     * Not handled here; download progress for the UI comes from onCDPDownloadStatus.
     */
    override fun onDownloadStatus(id: String, progress: Long, isDownloading: Boolean) {}

    private inner class CDPListener : ContentDataProvider.Listener {
        /**
         * All callbacks look up the provider by id in currentScene, so reports from providers
         * outside the current scene are ignored.
         */
        override fun onCDPNextContent(cdpID: String) {
            log("onCDPNextContent() for cdp: $cdpID")

            currentScene.cdpMap[cdpID]?.also { cdp ->
                when {
                    // A provider whose content is a layout switches the whole layout instead of
                    // updating its layer.
                    cdp.isLayoutAsContent() -> {
                        onLayoutAction(cdp)
                    }
                    else -> {
                        updateLayerContent(cdpID, uiBuilder.getUIContent(cdp))
                    }
                }
            }
        }

        override fun onCDPSourceEnd(cdpID: String) {
            log("onCDPSourceEnd() for cdp: $cdpID")

            currentScene.cdpMap[cdpID]?.also { cdp ->
                when {
                    // An ACTION provider that reaches the end of its source reports to am by id;
                    // every other type calls startAsync on the same provider.
                    cdp.type == ContentDataProvider.TYPE.ACTION -> {
                        am.handleActionContentEnd(cdpID)
                    }
                    else -> {
                        cdp.startAsync()
                    }
                }
            }
        }

        override fun onCDPDownloadStatus(cdpID: String, progress: Long, isDownloading: Boolean) {
            log("onCDPDownloadStatus() for cdp: $cdpID -> ${progress}%, isDownloading = $isDownloading")
            currentScene.cdpMap[cdpID]?.also {
                // The payload carries only progress and the flag, with no layer id; the map lookup
                // only filters out providers that are not in the current scene.
                eventBus.sendInternalEvent(Events.MsgDownloadProgressUpdate, PayloadDownloadStatus(progress, isDownloading))
            }
        }

        override fun onCDPContentSettingsChanged(cdpID: String) {
            log("onCDPContentSettingsChanged() for cdp: $cdpID")
            currentScene.cdpMap[cdpID]?.also {
                updateLayerContentSettings(cdpID, uiBuilder.getUIContent(it))
            }
        }

        override fun getContentSettings(cdpID: String, type: ContentType): ContentSettings {
            // A payload from the active action overrides the scene's own settings for that layer. The
            // scene is the actions manager's: providers ask while it builds them, before updateScene.
            return am.getContentPayload(cdpID, type) ?: builder.getContentPayload(am.currentScene, cdpID, type)
        }
    }

    private inner class WDPListener : WidgetDataProvider.Listener {
        override fun onWDPStatusChanged(id: String) {
            log("onWDPStatusChanged() for wdp: $id")
            // The layer is found from the widget id; if none matches, a null layer and null id go
            // to the UI builder.
            if (currentScene.wdpMap.containsKey(id)) {
                val layer = currentScene.getLayerByWidget(id)
                updateLayerWidgets(layer?.id(), uiBuilder.getLayerUIWidgets(currentScene, layer))
            }
        }
    }

    private inner class AMListener : Listener {
        override fun updateCDP(layerID: String, provider: ContentDataProvider?) {
            // The provider is started before its UI content is read; a null provider is not
            // started and the update is built from null.
            provider?.start()
            when {
                provider?.isLayoutAsContent() == true -> {
                    onLayoutAction(provider)
                }
                else -> {
                    updateLayerContent(layerID, uiBuilder.getUIContent(provider))
                }
            }
        }

        override fun updateWDP(layerID: String?, provider: WidgetDataProvider?) {
            provider?.start()
            // Widgets are taken from the whole current scene, not one layer, even though the
            // update is tagged with layerID.
            updateLayerWidgets(layerID, uiBuilder.getLayerUIWidgets(currentScene))
        }

        override fun updateScene(scene: SceneData) {
            // The scene is swapped first, because startContentRotation starts the providers of
            // currentScene.
            currentScene = scene
            startContentRotation()
        }

        override fun updateSceneAfterNextCDPContent(scene: SceneData, provider: ContentDataProvider?) {
            currentScene = scene
            // With a provider, the flag is set before nextContent, so the content update it
            // produces starts the scene instead of being sent; rotation therefore waits for that
            // content. Without one, rotation starts at once.
            provider?.also {
                startRotationOnContentUpdate = true
                it.nextContent()
            } ?: run {
                startRotationOnContentUpdate = false
                startContentRotation()
            }
        }

        /**
         * Each of these validity checks is passed straight to Validator.
         */
        override fun isValidChangeAction(action: ChangeSceneAction): Boolean {
            return validator.isValidChangeAction(action)
        }

        override fun isValidUpdateAction(action: UpdateSceneAction): Boolean {
            return validator.isValidUpdateAction(action)
        }

        override fun isValidLayoutAction(action: LayoutAction): Boolean {
            return validator.isValidLayoutAction(action)
        }

        override fun getSceneRotationOption(): SceneRotation {
            // Rotation options apply only when the script has more than one scene and sets
            // autoRotation; for example, with one scene or no script (sceneSize 1) a default
            // SceneRotation is returned.
            if (layout.sceneSize() > 1) {
                layout.script?.also { script ->
                    script.autoRotation?.also {
                        return it
                    }
                }
            }
            return SceneRotation()
        }

        override fun endLayoutAsContent(state: LayoutData.State) {
            // While still in LAC the layout is rebuilt from the saved scriptID; otherwise it is
            // built from the current cycle, which may be null.
            layout = if (am.isInLAC()) builder.buildLayoutById(state.scriptID) else builder.buildLayoutData(currentCycle)
        }

        override fun setLayoutAsContent() {}
    }

    /**
     * Every method reads the helper's current layout or currentCycle when called, so these must be
     * assigned before am.update or am.restore runs.
     */
    private inner class AMSceneBuilder : SceneBuilder {
        override fun buildFSScene() : SceneData {
            return builder.buildDefaultScene()
        }

        override fun buildMainScene() : SceneData {
            return builder.buildMainScene(layout.script, layout.sourceOrientation)
        }

        override fun buildSceneByID(id: String?): SceneData {
            return builder.buildSceneByID(layout, id)
        }

        override fun buildSceneByIdOrNull(id: String): SceneData? {
            return builder.buildSceneByIdOrNull(layout, id)
        }

        override fun buildNextScene(id: String): SceneData {
            return builder.buildNextSceneByID(layout, id)
        }

        override fun buildSource(content: ContentData): Source {
            return builder.buildSource(content)
        }

        override fun buildMainSource(): Source? {
            return builder.buildSource(currentCycle)
        }

        override fun buildDefaultSource(): Source? {
            return builder.defaultSource()
        }

        override fun buildCDP(id: String, content: ContentData, isMain: Boolean, type: ContentDataProvider.TYPE) : ContentDataProvider {
            return builder.buildCDP(id, builder.buildSource(content), isMain, type)
        }

        override fun buildCDP(layerData: LayerData, isMain: Boolean, updateSource: Boolean, state: ContentDataProvider.State?, type: ContentDataProvider.TYPE) : ContentDataProvider? {
            var provider: ContentDataProvider? = null
            // With updateSource, the main layer takes its source from the current cycle and falls
            // back to the default source, and other layers use their own content; no source gives
            // no provider. Without updateSource, a provider is rebuilt only from a given state,
            // and a null state returns null.
            if (updateSource) {
                val source = if (layerData.isMain()) {
                    buildMainSource() ?: buildDefaultSource()
                } else {
                    layerData.data.content?.let { buildSource(it) }
                }
                source?.also {
                    provider = builder.buildCDP(layerData.id(), isMain, state, it, type)
                }
            } else {
                state?.also {
                    provider = builder.buildCDP(layerData.id(), it)
                }
            }
            return provider
        }

        override fun buildWDP(data: BaseWidget): WidgetDataProvider {
            // The cast throws if Builder returns something other than a WidgetDataProvider.
            return builder.buildWDP(data) as WidgetDataProvider
        }

        override fun addCloseButton(scene: SceneData, action: CloseableBaseAction): WidgetDataProvider? {
            return builder.addCloseButton(scene, action)
        }

        override fun removeCloseButton(scene: SceneData, action: CloseableBaseAction) {
            builder.removeCloseButton(scene, action)
        }
    }
}
