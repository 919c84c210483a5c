/*
 * Downloads the device's plugin info, profile and schedule, then everything the schedule reaches:
 * timelines, cycles, layout scripts, layers, widgets, nested items and dependent content. The
 * result is assembled into a ModelInstance that is handed to the SyncListener. startSync and
 * startSyncIfNeeded launch processSync on a coroutine, guarded by the syncInProgress flag. The
 * shared Timer re-arms a 15-minute full-sync request after each run. The sync* methods fill
 * syncModel and try syncCache before calling the server. init must come first, because processSync
 * uses the lateinit listener.
 */
package look.utils

import com.soywiz.klock.DateTimeSpan
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import look.data.memorycache.CacheModel
import look.data.memorycache.ModelInstance
import look.model.CycleData
import look.model.Events
import look.model.Layer
import look.model.ScheduleCycleData
import look.model.ScheduleType
import look.model.ServerSyncData
import look.model.Timeline
import look.model.raw.ContentDependency
import look.model.util.getDependencies
import look.model.util.items
import look.model.util.toCycleData
import look.model.ContentData
import look.network.NetworkManager
import look.utils.items.DownloadItem
import look.utils.layout.SettingsManager
import look.utils.layout.StateHelper
import look.utils.sync.SyncCache
import org.kodein.di.erased.instance

private const val TAG = "SyncUtil"

class SyncUtil {

    private val eventBus: EventBus by kodein.instance()
    private val cacheModel: CacheModel by kodein.instance()

    private val coroutineHelper: CoroutineUtil by kodein.instance()
    private val networkManager: NetworkManager by kodein.instance()

    private val parser: DataParser by kodein.instance()
    private val settingsManager: SettingsManager by kodein.instance()
    private val stateHelper : StateHelper by kodein.instance()

    /**
     * Job of the running processSync. resetSync cancels and clears it, and a run that was not
     * cancelled clears it at its end.
     */
    private var currentSync: Job? = null
    /**
     * Holds only the latest config that arrived while a sync was running; it is started after the
     * current run succeeds.
     */
    private var deferredSync: SyncConfig? = null
    /**
     * Time of the last successful sync, read by startSyncIfNeeded. It is null until the first
     * success, which lets the first call through.
     */
    private var lastTimeUpdate: DateTimeSpan? = null
    private lateinit var listener: SyncListener

    /**
     * The model being built in the current run; it starts as a copy of cacheModel.data and is what
     * onPostSync receives.
     */
    private var model: ModelInstance = ModelInstance()

    /**
     * Working set of the current run; it is internal so the NestedHelper filter classes can read
     * its maps.
     */
    internal var syncModel: SyncModel = SyncModel()
    /**
     * Fed the copied model at run start. Its lookups are tried before each download, and a null
     * from them means the data is fetched from the server.
     */
    private var syncCache: SyncCache = SyncCache()

    private val syncInProgress = AtomicBoolean(false)
    private val timer = Timer()

    fun init(listener: SyncListener) {
        this.listener = listener
    }

    fun startSync(config: SyncConfig) {
        // A request during a running sync is not dropped: it replaces any earlier deferred config
        // and runs after a successful finish.
        if (syncInProgress.get()) {
            deferredSync = config
            return
        }
        // While restricted nothing syncs now, but the timer is re-armed so a full sync is
        // requested again in 15 minutes.
        if (isRestricted()) {
            updateTimer()
            return
        }

        // Set before launching, so a second call that arrives before the coroutine starts is
        // deferred instead of starting a parallel run.
        syncInProgress.set(true)

        currentSync = coroutineHelper.launchJob { processSync(config) }
    }

    /**
     * Starts sync process if it should be done.
     */
    fun startSyncIfNeeded(config: SyncConfig) {
        // Unlike startSync, a request made during a running sync is dropped, not deferred, and a
        // restricted state does not re-arm the timer.
        if (syncInProgress.get()) return

        if (isRestricted()) return

        lastTimeUpdate?.let { timeUpdate ->
            //Check 15 minutes expiration.
            val currentTime = settingsManager.getCurrentTime()
            val lastUpdateTime = timeUpdate.totalMilliseconds
            // 15 * 60 * 1000 = 900000 ms. With the last sync at 600000 ms and now at 1600000 ms,
            // the gap is 1000000 ms, so the sync goes ahead.
            val expire = currentTime.totalMilliseconds - lastUpdateTime > 15 * 60 * 1000

            if (!expire) return
        }

        syncInProgress.set(true)

        currentSync = coroutineHelper.launchJob { processSync(config) }
    }

    private suspend fun resetSync() {
        if (syncInProgress.get()) {
            // Waits for the cancelled job to finish before the flag is cleared, so a new sync
            // cannot start while the old one is still ending.
            currentSync?.cancelAndJoin()
            currentSync = null
            syncInProgress.set(false)
        }
        // The timer is stopped whether or not a sync was running.
        timer.stop()
    }

    /**
     * Cancel current sync, if it is, and stop the sync timer.
     */
    fun resetSyncAsync() {
        // Runs resetSync on a coroutine because cancelAndJoin suspends; the caller returns before
        // the cancellation completes.
        coroutineHelper.launch {
            resetSync()
        }
    }

    /**
     * Runs the sync steps in order: plugin info -> profile -> schedule (with timelines/cycles/scripts)
     * -> nested items. Each step runs only if the previous ones succeeded.
     *
     * After the chain ends the sync timer is restarted, the listener gets the result and
     * a deferred sync request is started if there is one.
     */
    private suspend fun processSync(config: SyncConfig) {
        log("doSync() -> config: $config")

        listener.onPreSync(config)

        // Starts from a copy of the cached data and seeds syncCache from it, so the lookups below
        // can reuse what was synced before.
        model = cacheModel.data.copy()
        syncCache.update(model)

        // A fresh SyncModel each run, so earlier runs are reused only through syncCache.
        syncModel = SyncModel()

        var result = SyncResult()

        if (config.pluginInfo && result.succeed) {
            result = syncPluginInfo()
        }

        if (config.profile && result.succeed) {
            result = syncProfile()
        }

        if (config.schedule && result.succeed) {
            result = syncSchedule()
        }

        // Nested items run whenever the earlier selected steps succeeded, even if the config
        // selects no other step, and they start from whatever model now holds.
        if (result.succeed) {
            result = syncNestedItems()
        }

        // Stays true only when the run was not cancelled and succeeded; it gates starting a
        // deferred request.
        var updateLastSyncTime = true

        //Check if current sync process wasn't cancelled
        if (syncInProgress.get()) {
            // Re-armed after every run that was not cancelled, whether it failed or not.
            updateTimer()

            if (result.succeed) {
                lastTimeUpdate = settingsManager.getCurrentTime()
            } else {
                // A failed run leaves lastTimeUpdate at the previous success and keeps any
                // deferred config stored without starting it.
                updateLastSyncTime = false
            }

            currentSync = null

            listener.onPostSync(result, config, model)
        } else {
            updateLastSyncTime = false
        }

        // Cleared before the deferred request starts, otherwise startSync would defer it again.
        syncInProgress.set(false)

        if (updateLastSyncTime) {
            val lastSync = deferredSync
            if (lastSync != null) {
                log("Need to handle deferred sync.")
                deferredSync = null
                // Cleared first so the deferred config runs once; startSync launches it on a new
                // coroutine.
                startSync(lastSync)
            }
        }
    }

    fun updateTimer() {
        // Timer.start cancels the previous countdown, so each call restarts the full 900000 ms
        // instead of adding a second timer.
        timer.start(15 * 60 * 1000L) {
            log("Sync timer is expired")
            //Request a new full sync when the timer expires.
            eventBus.sendInternalEvent(Events.MsgSyncData, ServerSyncData(true, true, true, true))
        }
    }

    /**
     * Method gets plugin info from server and saves it to the model.
     */
    private suspend fun syncPluginInfo() : SyncResult {
        log("syncPluginInfo()")

        val targetModel = model

        // A null from the parser becomes ErrPluginInfo; on success only model.pluginInfo changes.
        return parser.pluginInfo(networkManager.api.getPluginInfo())?.let {
            targetModel.pluginInfo = it
            SyncResult()

        } ?: SyncResult(false, SyncError.ErrPluginInfo)
    }

    /**
     * Method gets profile from server and saves it to the model.
     */
    private suspend fun syncProfile() : SyncResult {
        log("syncProfile()")

        return parser.profile(networkManager.api.getProfile())?.let {
            model.deviceProfile = it
            SyncResult()

        } ?: SyncResult(false, SyncError.ErrProfile)
    }

    /**
     * Method sends to server request to get device's schedule.
     * There is handler success from server when we handle schedule model.
     */
    private suspend fun syncSchedule() : SyncResult {
        log("syncSchedule()")

        val targetModel = syncModel

        // The schedule goes into syncModel, not model; model is rebuilt from syncModel only when
        // every timeline succeeds.
        parser.schedule(networkManager.api.getSchedule())?.let {
            targetModel.schedule = it
        } ?: return SyncResult(false, SyncError.ErrSchedule)

        // Every schedule type other than Cycle is treated as a week schedule.
        val result = if (syncModel.schedule.type != ScheduleType.Cycle) {
            syncWeekSchedule()
        } else {
            syncCycleSchedule()
        }
        if (!result.succeed) {
            return result
        }

        // Device profile and plugin info are carried over from the current model, so values
        // fetched earlier in this run are kept.
        model = ModelInstance(syncModel.schedule, syncModel.cycleMap, syncModel.scripts,
            syncModel.layers, syncModel.layerWidgets, model.deviceProfile, model.pluginInfo)

        return SyncResult()
    }

    /**
     * Method handles all cycles in case schedule type is 'Cycle'.
     */
    private suspend fun syncCycleSchedule() : SyncResult {
        // Stops at the first failing timeline; timelines already processed stay in
        // syncModel.timelineMap.
        for (timeLine in syncModel.schedule.timelines.values) {
            val result = syncTimeline(timeLine)
            if (!result.succeed) {
                return result
            }
        }

        return SyncResult()
    }

    /**
     * Method handles all days for week schedule. Each day include one timeline.
     * So method load all need timelines and handle each separately.
     */
    private suspend fun syncWeekSchedule() : SyncResult {
        //iterate for all days with timelines
        for (day in syncModel.schedule.week.values) {
            // A day whose id already has a timeline is skipped, so days sharing an id are loaded
            // once.
            if (syncModel.schedule.timelines.containsKey(day.id)) {
                continue
            }

            val timelines = syncModel.schedule.timelines
            val id = day.id
            // Cached timeline for this day from the previous model; it is downloaded only when
            // this is null.
            var value : Timeline? = syncCache.timeline(day)

            if (value == null) {
                //If no timeline's data then download timeline.
                val timeline = networkManager.api
                    .getTimeline(syncModel.schedule.id, day.id)

                value = parser.timeline(day, timeline)
                    ?: return SyncResult(false, SyncError.ErrTimeline)
            }

            // Stored under the day id, while syncTimeline keys timelineMap by the timeline's mark
            // id.
            timelines[id] = value

            // All timelines gathered so far pass through syncTimeline. Those already done return
            // at once through the timelineMap check, so each is fully processed once.
            for (scheduleTimeLine in timelines.values) {
                val result = syncTimeline(scheduleTimeLine)
                if (!result.succeed) {
                    return result
                }
            }
        }

        return SyncResult()
    }

    /**
     * Handles one timeline.
     * Method get timeline parameters and handle each cycle separately.
     */
    private suspend fun syncTimeline(timeLine: Timeline) : SyncResult {
        // A timeline whose mark id was already processed takes over the stored mark and cycles
        // instead of syncing again.
        val timeLineData = syncModel.timelineMap[timeLine.mark.id]
        if (timeLineData != null) {
            timeLine.mark = timeLineData.mark
            timeLine.cycles = timeLineData.cycles
            return SyncResult()
        }

        log("syncTimeline() id = ${timeLine.mark.id}")

        // For each cycle, its content is loaded before its layout script; the first failure ends
        // the timeline.
        for (scheduleCycleData in timeLine.cycles) {
            var result = syncCycle(scheduleCycleData)
            if (!result.succeed) {
                return result
            }

            result = syncScript(scheduleCycleData.layoutId)
            if (!result.succeed) {
                return result
            }
        }

        // Recorded only after every cycle succeeded, so a failed timeline is synced again when it
        // is met next.
        syncModel.timelineMap[timeLine.mark.id] = timeLine

        return SyncResult()
    }

    /**
     * Method handles one cycle by id.
     * If cycle data exists then return success. Else try download cycle by id.
     */
    private suspend fun syncCycle(cycle: ScheduleCycleData) : SyncResult {
        // A cycle already in cycleMap lends its contents, so a cycle shared by several timelines
        // is loaded once.
        val cycleData = syncModel.cycleMap[cycle.cycleId]
        if (cycleData != null) {
            cycle.contents = cycleData.contents
            return SyncResult()
        }

        if (!syncCycleContent(cycle)) {
            return SyncResult(false, SyncError.ErrCycleContent)
        }

        // Stored only after its content loaded; toCycleData turns the schedule entry into the
        // map's CycleData.
        syncModel.cycleMap[cycle.cycleId] = cycle.toCycleData()

        return SyncResult()
    }

    /**
     * Method for download cycle to memory by current id.
     * If something failed when return 'false' for show error "cannot load cycle". When cycle loaded then
     * 'DataParser' parses it and we receive success, else failure.
     */
    private suspend fun syncCycleContent(cycle: ScheduleCycleData) : Boolean {
        val cycleCache = syncCache.cycle(cycle)
        if (cycleCache != null) {
            cycle.contents = cycleCache.contents
            return true
        }

        log("syncCycleContent() id = ${cycle.cycleId}")

        val api = networkManager.api.getCycleContent(cycle.cycleId)
        return parser.contents(api)?.let {
            cycle.contents = it
            true

        } ?: false
    }

    /**
     * Method get layout for current 'layoutId'.
     * If layout data exists in memory cache then return success or download layout by id.
     * When layout downloaded then call method for download each layer in layout.
     */
    private suspend fun syncScript(layoutId: String?) : SyncResult {
        // A null or empty layout id means there is nothing to load and counts as success.
        if (layoutId.isNullOrEmpty()) {
            return SyncResult()
        }
        if (syncModel.scripts.containsKey(layoutId)) {
            return SyncResult()
        }

        log("syncScript(): script id = $layoutId")

        // The returns inside let leave syncScript itself, so a script is saved only after the
        // portrait and landscape layers of every scene load.
        parser.script(networkManager.api.getCycleLayout(layoutId))?.let {
            //Save to memory cache for it sync.
            for (scene in it.scenes) {
                if (!syncLayoutLayers(scene.portraitLayers)) {
                    return SyncResult(false, SyncError.ErrLayoutLayers)
                }
                if (!syncLayoutLayers(scene.landscapeLayers)) {
                    return SyncResult(false, SyncError.ErrLayoutLayers)
                }
            }
            syncModel.scripts[layoutId] = it

        } ?: return SyncResult(false, SyncError.ErrLayout)

        return SyncResult()
    }

    /**
     * Method iterates for all layers in scene.
     * If layer has widgets then download layer to memory.
     * If layer has child layers then call this method for these layers.
     */
    private suspend fun syncLayoutLayers(layerList: List<Layer>) : Boolean {
        log("syncLayoutLayers()")

        // Works depth first: a layer's widgets, then its child layers, then the layer itself is
        // recorded. The first failure returns false, and layers recorded earlier stay.
        for (layer in layerList) {
            if (layer.hasWidgets) {
                val layerWidgets = syncCache.layerWidgets(layer)

                if (layerWidgets != null) {
                    syncModel.layerWidgets[layer.id()] = layerWidgets.toMutableList()

                } else {
                    // Call Backend to get widget
                    val api = networkManager.api.getLayerWidgets(layer.id())
                    parser.widgetList(api)?.let {
                        // Downloaded widgets are stored in reverse of the parsed order, while
                        // cached widgets keep their order.
                        syncModel.layerWidgets[layer.id()] = it.reversed().toMutableList()

                    } ?: return false
                }
            }

            if (layer.hasLayers) {
                // Child layers come from the cache, else from the server; a null from both ends
                // this list with false.
                val layers = syncCache.layerLayers(layer)
                    ?: parser.layers(networkManager.api.getLayers(layer.id()))
                    ?: return false

                if (!syncLayoutLayers(layers)) {
                    return false
                }
            }

            syncModel.layers[layer.id()] = layer
        }

        return true
    }

    /**
     * Syncs cycles, scripts and dependent content that already synced content points to, and
     * repeats until a scan finds nothing new. The first failure aborts with that result.
     */
    private suspend fun syncNestedItems(): SyncResult {
        log("syncNestedItems()")

        // Rebuilt from model, which holds the schedule result when that step ran or the cached
        // data otherwise, so the filters see everything already synced.
        syncModel = SyncModel.fromModel(model)

        val nestedHelper = NestedHelper()
        var items = nestedHelper.getNestedItems()

        // Each round's successes drop out of the next scan through the filters, and new cycles or
        // scripts may reveal more items.
        while (items.isNotEmpty()) {
            for (nestedItem in items) {
                when (nestedItem) {
                    is CycleItem -> {
                        val result = syncNestedCycle(nestedItem)
                        if (!result.succeed) {
                            return result
                        }
                    }
                    is ScriptItem -> {
                        val result = syncNestedScript(nestedItem)
                        if (!result.succeed) {
                            return result
                        }
                    }
                    is DependencyItem -> {
                        val result = syncDependentContent(nestedItem)
                        if (!result.succeed) {
                            return result
                        }
                    }
                }
            }

            items = nestedHelper.getNestedItems()
        }

        // Unlike syncSchedule, this rebuild also carries dependentContent.
        model = ModelInstance(syncModel.schedule, syncModel.cycleMap, syncModel.scripts,
            syncModel.layers, syncModel.layerWidgets, model.deviceProfile, model.pluginInfo, syncModel.dependentContent)

        return SyncResult()
    }

    private suspend fun syncNestedCycle(item: CycleItem) : SyncResult {
        val cycleData = syncModel.cycleMap[item.data.id()]
        if (cycleData !== null) {
            return SyncResult()
        }

        log("syncNestedCycle() id = ${item.data.id()}")

        // The CycleData is built from the content item's own fields, not from a schedule entry.
        val itemCycleData = CycleData(item.data.id(), item.data.contentTag, item.data.blocked,
            item.data.lifetime, item.data.rule)

        if (!syncNestedCycleContent(itemCycleData)) {
            return SyncResult(false, SyncError.ErrCycleContent)
        }

        syncModel.cycleMap[itemCycleData.cycleId] = itemCycleData

        return SyncResult()
    }

    /**
     * Same lookup order as syncCycleContent: the cached contents first, then the server, with a
     * parser null giving false.
     */
    private suspend fun syncNestedCycleContent(cycle: CycleData) : Boolean {
        val cycleCache = syncCache.cycle(cycle)
        if (cycleCache != null) {
            cycle.contents = cycleCache.contents
            return true
        }

        log("syncNestedCycleContent() id = ${cycle.cycleId}")

        val api = networkManager.api.getCycleContent(cycle.cycleId)

        return parser.contents(api)?.let {
            cycle.contents = it
            true

        } ?: false
    }

    private suspend fun syncNestedScript(item: ScriptItem) : SyncResult {
        val script = syncModel.scripts[item.data.id()]
        if (script != null) {
            return SyncResult()
        }

        log("syncNestedScript() id = ${item.data.id()}")

        // Goes through syncScript, so the script's layers and widgets are synced too.
        return syncScript(item.data.id())
    }

    private suspend fun syncDependentContent(item: DependencyItem) : SyncResult {
        log("syncDependentContent() id = ${item.data.contentId}")

        // Always downloads, because the dependency filter has already left out ids that are
        // present in dependentContent.
        parser.content(networkManager.api.getContentModel(item.data.contentId))?.let {
            syncModel.dependentContent[item.data.contentId] = it
        } ?: return SyncResult(false, SyncError.ErrDependentContent)

        return SyncResult()
    }

    /**
     * Checks in order for not initialised, blocked or out of money, and offline mode; the first
     * match is logged, and any of them restricts syncing.
     */
    private fun isRestricted() : Boolean {
        if (!stateHelper.isInitialized()) {
            log("startSync(): device's not initialized.")
        } else if (stateHelper.noMoney || stateHelper.deviceBlocked) {
            log("startSync(): device's blocked or out of money.")
        } else if (stateHelper.offlineMode) {
            log("startSync(): device's in offline mode.")
        } else {
            return false
        }
        return true
    }

    private fun log(msg: String) {
        Logger.log(LogType.Socket, "SyncUtil", msg)
    }

    /**
     * Reads syncModel and model of the enclosing SyncUtil at call time, so each scan sees what the
     * latest round stored.
     */
    inner class NestedHelper {

        /**
         * Lists cycles first, then scripts, then dependencies, so a round handles items in that
         * order.
         */
        fun getNestedItems(): List<NestedItem> {
            val result = ArrayList<NestedItem>()

            // Nested cycles which are not synced yet.
            val cycleFilter: (DownloadItem) -> Boolean = {
                it is ContentData && it.isCycle() && !syncModel.cycleMap.containsKey(it.id())
            }
            // Nested scripts which are not synced yet.
            val scriptFilter: (DownloadItem) -> Boolean = {
                it is ContentData && it.isScript() && !syncModel.scripts.containsKey(it.id())
            }
            val contentFilter: (DownloadItem) -> Boolean = { it is ContentData }
            // Dependencies whose content is not synced yet.
            val dependencyFilter = { dependency: ContentDependency ->
                !syncModel.dependentContent.containsKey(dependency.contentId)
            }

            for (cycleContent in getNestedContent(cycleFilter)) {
                result.add(CycleItem(cycleContent))
            }

            for (scriptContent in getNestedContent(scriptFilter)) {
                result.add(ScriptItem(scriptContent))
            }

            for (content in getNestedContent(contentFilter)) {
                // Every content is scanned, and the filter limits the result to dependencies not
                // yet in dependentContent; a null result adds nothing.
                val dependencies = getDependencies(content, dependencyFilter)
                dependencies?.let {
                    for (dep in it) {
                        result.add(DependencyItem(dep))
                    }
                }
            }

            return result
        }

        /**
         * Collects matching items from the device profile, the synced cycles and scripts, and the
         * dependent content, then keeps only ContentData.
         */
        private fun getNestedContent(condition: ((DownloadItem) -> Boolean)) : List<ContentData> {
            val downloadItems = ArrayList<DownloadItem>()

            val profile = model.deviceProfile
            profile?.items(downloadItems, condition)
            syncModel.cycleMap.items(model, downloadItems, condition)
            syncModel.scripts.items(model, downloadItems, condition)
            for (data in syncModel.dependentContent.values) {
                if (condition(data)) {
                    downloadItems.add(data)
                }
            }

            return downloadItems.filterIsInstance<ContentData>()
        }
    }
}
