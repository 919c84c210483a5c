/*
 * Manages the on-disk cache of content items: it holds the current item map, tracks each item's
 * download status, handles download lifecycle events, frees disk space and signals when an item's
 * lifetime window opens or closes. updateData replaces the map, reconciles plain items' statuses
 * with the files on disk and reschedules the lifetime timer. The DownloadStatus callbacks move a
 * finished part file into place, validate it and notify every registered StatusListener.
 * ContentStatusHelper reads and writes statuses through RepositoryDownloads and derives cycle and
 * script status from their children. Only updateData is synchronized; the other mutating methods
 * have no locking of their own.
 */
package look.utils.items

import com.soywiz.klock.DateTimeSpan
import look.data.memorycache.CacheConfig
import look.data.memorycache.CacheModel
import look.model.ContentData
import look.model.ContentType.AudioStream
import look.model.ContentType.HTML
import look.model.ContentType.HTMLZIP
import look.model.ContentType.Image
import look.model.ContentType.Plugin
import look.model.ContentType.VideoStream
import look.model.PluginInfo
import look.model.WebhookType
import look.model.util.isNetworkDependent
import look.model.util.items
import look.repository.RepositoryAuthData
import look.repository.RepositoryDownloads
import look.repository.RepositoryStatistics
import look.utils.FileUtil
import look.utils.Logger
import look.utils.PushUpdateUtil
import look.utils.Timer
import look.utils.UpdateType
import look.utils.ZipUtil
import look.utils.download.DownloadManager
import look.utils.kodein
import look.utils.items.ItemStatusCode.StatusFailed
import look.utils.items.ItemStatusCode.StatusNotFound
import look.utils.items.ItemStatusCode.StatusOK
import look.utils.items.ItemStatusCode.StatusPartial
import look.utils.items.Status.ContentStatus
import look.utils.items.Status.CycleStatus
import look.utils.items.Status.ScriptStatus
import look.utils.layout.SettingsManager
import look.utils.socket.SocketManager
import org.kodein.di.erased.instance

private const val TAG = "ContentManager"

class ContentManager : ItemManager<ContentData> {

    private val cacheModel by kodein.instance<CacheModel>()
    private val repositoryStatistics by kodein.instance<RepositoryStatistics>()
    private val repositoryAuthData by kodein.instance<RepositoryAuthData>()
    private val fileUtil by kodein.instance<FileUtil>()
    private val settingsManager by kodein.instance<SettingsManager>()
    private val pushUpdateUtil by kodein.instance<PushUpdateUtil>()
    private val downloadManager by kodein.instance<DownloadManager>()
    private val zipUtil by kodein.instance<ZipUtil>()
    private val socketManager by kodein.instance<SocketManager>()

    /**
     * Keyed by content id and replaced wholesale by updateData; unused-file detection, space
     * freeing, lifetime scheduling and status info all read it.
     */
    private val itemsMap = mutableMapOf<String, ContentData>()
    private val listeners = mutableSetOf<StatusListener>()
    /**
     * Items whose lifetime start or end equals the next timer target; updateLifetimeTimer rebuilds
     * this list on every call.
     */
    private val lifetimeWaiters = mutableListOf<ContentData>()
    private val lifetimeTimer = Timer()
    private val statusHelper = ContentStatusHelper()

    /** ID of the currently active content. */
    var currentContentID: String? = null
        private set

    val validator = Validator()
    override val folder: String
        get() = CacheConfig.folderConfig().contentFolder
    override val downloadStatus: ItemDownloadStatus<ContentData> = DownloadStatus()
    /**
     * Recomputed from the repository and cache on every access, not stored.
     */
    val itemStatusInfo get() = statusHelper.getItemStatusInfo()

    /** Indicates that content data has been updated. */
    @Synchronized
    fun updateData(items: Map<String, ContentData> = mutableMapOf()) {
        // Clearing before putAll drops items missing from the new map; a call with no argument
        // leaves the map empty.
        itemsMap.clear()
        itemsMap.putAll(items)

        // Cycles and scripts are skipped because their status is derived from their children, not
        // from a file of their own.
        itemsMap.values.filter {
            it.isCycle().not() && it.isScript().not()
        }.forEach { item ->
            when (getStatus(item)) {
                // Only two cases are reconciled: NotFound becomes OK when the file is present, and
                // OK becomes NotFound when it is missing; Partial and Failed stay as they are.
                StatusNotFound -> if (isDownloaded(item)) setStatus(
                    item,
                    StatusOK
                )
                StatusOK -> if (isDownloaded(item).not()) setStatus(
                    item,
                    StatusNotFound
                )
                else -> Unit
            }
        }
        // Must run after the map is replaced, because the timer is scheduled from the new items'
        // lifetimes.
        updateLifetimeTimer()
    }

    fun addListener(listener: StatusListener) {
        // Listeners are kept in a set, so adding the same listener twice registers it only once.
        listeners.add(listener)
    }

    fun removeListener(listener: StatusListener) {
        listeners.remove(listener)
    }

    fun getContent(contentId: String): ContentData? = itemsMap[contentId]

    /** Clears cache of the specified item and invokes cb.
     * If id is null, then all the data will be cleared. */
    fun reload(id: String? = null, cb: () -> Unit = {}) {
        // An id with no matching item clears nothing; only a null id clears everything.
        if (id != null) itemsMap[id]?.let { clear(it) } else clear()
        cb()
    }

    /** Validates info for plugins by types.
     * Clears all the instances that are needed to be updated. */
    fun validatePluginInfo(infoMap: Map<String, PluginInfo>) {
        val forReload = mutableListOf<String>()
        // An empty infoMap is taken to mean that every plugin must be reloaded.
        val reloadAll = infoMap.isEmpty()
        if (reloadAll.not()) {
            val cacheInfo = cacheModel.pluginInfo
            infoMap.values.forEach { info ->
                cacheInfo[info.type]?.let {
                    // Only types already present in the cached plugin info are compared. For
                    // example, cache {weather: a} and incoming {weather: b, clock: c} give
                    // forReload = [weather]; clock is not reloaded.
                    if (info.hash != it.hash) forReload.add(info.type)
                }
            }
        }
        when {
            reloadAll -> {
                Logger.log(tag = "ContentManager", message = "validatePluginInfo: all plugins need to be updated.")
                // forReload is always empty here; all = true makes clearPluginsOfTypes ignore the
                // list.
                clearPluginsOfTypes(forReload, true)
            }
            forReload.isNotEmpty() -> {
                Logger.log(tag = "ContentManager", message = "validatePluginInfo: ${forReload.size} plugins types need to be updated.")
                clearPluginsOfTypes(forReload, false)
            }
            else -> {
                Logger.log(tag = "ContentManager", message = "validatePluginInfo: all plugins are up to date.")
            }
        }
    }

    /** Updates statistic for the content. */
    fun updateStatistic(content: ContentData) {
        when {
            // Cycles, scripts and plain content each report their duration to a separate
            // statistic.
            content.isCycle() -> repositoryStatistics.updateCycleStatistic(content.id(), content.duration)
            content.isScript() -> repositoryStatistics.updateScriptStatistic(content.id(), content.duration)
            else -> repositoryStatistics.updateContentStatistic(content.id(), content.duration)
        }
    }

    /** Deletes the files that are not used by the current content. */
    fun deleteUnused(): Int {
        // find files that don't belong to any content item
        val unusedFiles = fileUtil.getListFileNames(folder)
            .filter { fileName -> itemsMap.values.none { it.fileName() == fileName || it.fileNamePart() == fileName } }
            .toMutableList()

        // find items that are not valid to download
        val invalidContents = itemsMap.values.filter { content ->
            validator.isValidToDownload(content).not()
        }
        // Files of invalid items are added even though those items are still in the map, so a name
        // can appear twice in the list.
        invalidContents.forEach { unusedFiles.add(it.fileName()) }

        // Names are joined to folder by plain concatenation. The returned count is the number of
        // names in the list, not the number of files confirmed removed; for example, two orphan
        // files plus one invalid item return 3.
        unusedFiles.forEach { fileUtil.remove(folder + it) }
        return unusedFiles.size
    }

    /**
     * Deletes oldest files of the content until given free space is available.
     * @return Amount of removed bytes
     */
    fun deleteRequiredSize(requiredSize: Long): Long {
        // Files are removed in the order the sorted listing gives until the total reaches
        // requiredSize. For example, a requirement of 100 with files of 60, 50 and 40 bytes
        // removes the first two and returns 110.
        var removedSize = 0L
        fileUtil.getListFileNamesSortedByModification(folder).forEach { filename ->
            if (removedSize < requiredSize) {
                // The size is read before removal; the matching item, whether by final or part
                // name, is then marked NotFound.
                removedSize += fileUtil.size(folder + filename)
                fileUtil.remove(folder + filename)

                // change status of content item
                itemsMap.values.firstOrNull { item ->
                    (item.fileName() == filename || item.fileNamePart() == filename)
                }?.let { item ->
                    setStatus(item, StatusNotFound)
                }
            }
        }
        // Can be less than requiredSize if the folder runs out of files first.
        return removedSize
    }

    private fun notify(callback: StatusListener.() -> Unit) {
        // Iterates over a copy, so a listener that adds or removes listeners during a callback
        // does not disturb the loop.
        listeners.toSet().forEach {
            callback.invoke(it)
        }
    }

    /**
     * Removes bundles of plugins types from cache.
     * @param pluginTypes List of strings. Where each string is a type of the plugin.
     * @param all Flag indicates that all the instances of plugin must be removed.
     */
    private fun clearPluginsOfTypes(pluginTypes: List<String>, all: Boolean) {
        // With all set, every plugin item is cleared; otherwise a plugin is cleared only if its
        // socialPluginType title is in the list, so plugins with no such type are never matched.
        itemsMap.values.filter { it.type == Plugin }.forEach {
            if (all) {
                this.clear(it)
            } else {
                val pluginType = it.socialPluginType?.title
                if (pluginTypes.contains(pluginType)) {
                    this.clear(it)
                }
            }
        }
    }

    /** Updates timer for timed content */
    private fun updateLifetimeTimer() {
        // Clearing and stopping first leaves at most one pending timer from this method.
        lifetimeWaiters.clear()
        lifetimeTimer.stop()

        // get current time
        val currentTime = settingsManager.getCurrentDateTime(DateTimeSpan()).unixMillis.toLong()

        // filter already timed out items
        val activeItems = itemsMap.values.filter { it.lifetime?.let { currentTime < it.endTime } == true }

        // find nearest status change
        val nearestStatusChange = activeItems.mapNotNull {
            // The next event is startTime if the item has not started yet, otherwise endTime. With
            // now = 1000, A (1500–3000) and B (500–1200) give 1500 and 1200; the minimum, 1200,
            // makes B the only waiter and the timer fires after 200 ms.
            it.lifetime?.run {
                if (currentTime < startTime) startTime else endTime
            }
        }.minOrNull()

        // init waiters
        nearestStatusChange?.let { targetTime ->
            val waiters = activeItems.filter { it.lifetime?.run { startTime == targetTime || endTime == targetTime } == true }
            // Every item whose start or end equals the target is notified together.
            lifetimeWaiters.addAll(waiters)

            // The callback notifies the waiters and then reschedules from the current time and
            // map, so events chain one after another.
            lifetimeTimer.start(targetTime - currentTime) {
                lifetimeWaiters.forEach {
                    Logger.log(tag = "ContentManager", message = "lifetime status changed for content ${it.id()}")
                    notify { contentStatusChanged(it.id()) }
                }
                updateLifetimeTimer()
            }
        }
    }

    /** Sends the ID of the current content to socket. */
    fun updateCurrentContent(content: ContentData?) {
        currentContentID = content?.contentId
        // An empty id is sent when there is no current content.
        socketManager.sendCurrentContent(content?.contentId ?: "")
    }

    /** Sends webhook to socket if it's needed. */
    fun processWebhook(content: ContentData, type: WebhookType) {
        // Nothing is sent unless the webhook is enabled and its type matches; start sends a start
        // message, and any other matching type sends an end message.
        if (content.webhook.enabled && content.webhook.type == type) {
            if (WebhookType.start == type) {
                socketManager.sendContentStart(content.contentId)
            } else {
                socketManager.sendContentEnd(content.contentId)
            }
        }
    }

    /** Removes content from filesystem. */
    private fun clear(item: ContentData? = null) {
        // With an item, both its final path and its part path are removed; with null, the whole
        // folder is deleted and recreated. Statuses are cleared at the same scope.
        item?.let {
            fileUtil.remove(path(it))
            fileUtil.remove(pathToPart(it))
        } ?: run {
            fileUtil.remove(folder)
            fileUtil.mkDir(folder)
        }
        statusHelper.clearStatus(item)
    }

    private fun validate(item: ContentData): Boolean {
        // Missing or wrong-sized files are cleared and reported as failures, so the item becomes
        // eligible for download again.
        if (isDownloaded(item).not()) {
            clear(item)
            return false
        }

        // Images also have to pass fileUtil.checkImage; otherwise the file is cleared.
        if (item.type == Image && fileUtil.checkImage(path(item)).not()) {
            clear(item)
            return false
        }

        setStatus(item, StatusOK)
        return true
    }

    // region ItemManager implementation

    fun uri(item: ContentData): String = when (item.type) {
        // Stream and HTML items are played from their URL, or an empty string if there is none;
        // archive types are played from index.html in their extracted folder.
        VideoStream, AudioStream, HTML -> item.url ?: ""
        HTMLZIP, Plugin -> path(item) + "/index.html"
        else -> path(item)
    }

    override fun shouldDownload(item: ContentData): Boolean {
        // Invalid items are never downloaded. A downloaded item is fetched again only when its
        // status is NotFound or Partial; for example, a file present with status NotFound returns
        // true.
        if (validator.isValidToDownload(item).not())
            return false

        if (isDownloaded(item)) {
            getStatus(item).let {
                if (it != StatusNotFound && it != StatusPartial) {
                    return false
                }
            }
        }

        return true
    }

    override fun isDownloaded(item: ContentData, full: Boolean): Boolean = when {
            // Cycles and scripts always count as downloaded, and so does a zero fileSize. Archives
            // count once index.html exists; other types need an exact byte-size match, so a
            // truncated file counts as missing.
            item.isCycle() || item.isScript() -> true
            item.fileSize == 0L -> true
            item.type == HTMLZIP || item.type == Plugin -> fileUtil.isExist(uri(item))
            else -> fileUtil.isExist(path(item)) && fileUtil.size(path(item)) == item.fileSize
        }

    override fun setStatus(item: ContentData, status: ItemStatusCode) {
        statusHelper.setStatus(item, status)
    }

    override fun getStatus(item: ContentData): ItemStatusCode {
        return statusHelper.getStatus(item)
    }

    override fun downloadURL(item: ContentData): String {
        // Built by joining serverUrl directly with the device and item ids.
        return "${CacheConfig.data.serverUrl}devices/${repositoryAuthData.deviceID}/content/${item.id()}"
    }

    // endregion ItemManager implementation

    /** Checks if the number of fail attempts more than the threshold. */
    fun contentFailed(content: ContentData) {
        // Network-dependent content returns at once: no fail count is added and no file is
        // removed.
        val checkCrash = content.isNetworkDependent()

        // don't increase number of fails for network dependent content
        if (checkCrash) {
            return
        }

        // Takes the new count from the repository. The file is removed before the branch is
        // chosen.
        val failNum = statusHelper.incrementFailNum(content)
        fileUtil.remove(path(content))

        // The first and second failures reset the item to NotFound and restart downloading; the
        // third marks it Failed and pushes a download-status update.
        if (failNum < 3) {
            statusHelper.setStatus(content, StatusNotFound)
            downloadManager.restartDownload()
            return
        }

        statusHelper.setStatus(content, StatusFailed)
        pushUpdateUtil.doUpdate(UpdateType.DownloadStatus)
    }

    inner class ContentStatusHelper {

        /**
         * Holds the statuses and fail counts that this helper reads and writes.
         */
        private val repositoryDownloads by kodein.instance<RepositoryDownloads>()

        fun incrementFailNum(item: ContentData): Int = repositoryDownloads.incrementFailNum(item)

        fun setStatus(item: ContentData, status: ItemStatusCode) {
            repositoryDownloads.setStatus(item, status)
        }

        /**
         * Before a cycle or script descends into its children, it adds its own contentId to
         * ignoreIds, and nested lookups skip every id in that set.
         */
        fun getStatus(item: ContentData, ignoreIds: MutableSet<String> = mutableSetOf()): ItemStatusCode = when {
            item.isCycle() -> {
                ignoreIds.add(item.contentId)
                getCycleStatus(item.id(), ignoreIds)
            }
            item.isScript() -> {
                ignoreIds.add(item.contentId)
                getScriptStatus(item.id(), ignoreIds)
            }
            else -> repositoryDownloads.getStatus(item)
        }

        fun getCycleStatus(cycleId: String, ignoreIds: MutableSet<String> = mutableSetOf()): ItemStatusCode {
            // Skips ignored children and children not valid to download.
            val cycleContent = cacheModel.getCycleContent(cycleId) { content ->
                ignoreIds.contains(content.contentId).not() && validator.isValidToDownload(content)
            }

            val statuses = cycleContent.map { getStatus(it, ignoreIds) }
            return when {
                // all() on an empty list is true, so a cycle with no eligible children is OK. [OK,
                // NotFound] gives Partial, and any Failed child also gives Partial.
                statuses.all { it == StatusOK } -> StatusOK
                statuses.all { it == StatusNotFound } -> StatusNotFound
                else -> StatusPartial
            }
        }

        private fun getScriptStatus(scriptId: String, ignoreIds: MutableSet<String> = mutableSetOf()): ItemStatusCode {
            val script = cacheModel.getAssignedScript(scriptId)
            // A script that is missing or invalid is reported as NotFound without looking at its
            // items.
            if (script == null || validator.isValidToDownloadScript(script).not()) {
                return StatusNotFound
            }

            // Non-content children are kept unless ignored, and their status is read directly from
            // the repository.
            val items = script.items(cacheModel, { item ->
                if (ignoreIds.contains(item.id())) {
                    false
                } else if (item is ContentData) {
                    validator.isValid(item)
                } else true
            })

            val statuses = items.map { item ->
                when (item) {
                    is ContentData -> getStatus(item, ignoreIds)
                    else -> repositoryDownloads.getStatus(item)
                }
            }

            // Combined the same way as in getCycleStatus: all OK, all NotFound, else Partial.
            return when {
                statuses.all { it == StatusOK } -> StatusOK
                statuses.all { it == StatusNotFound } -> StatusNotFound
                else -> StatusPartial
            }
        }

        fun clearStatus(item: ContentData? = null) {
            // Null clears the status of every content-type item.
            item?.run {
                repositoryDownloads.clearById(id())
            } ?: run {
                repositoryDownloads.clearByType(ItemType.TypeContent)
            }
        }

        fun getItemStatusInfo(): ItemStatusInfo {
            // Only plain items are passed to the repository; cycles and scripts are added below
            // from the cache.
            val downloadedContent = itemsMap.values.filter { contentData ->
                contentData.isCycle().not() && contentData.isScript().not()
            }

            // create content items info
            val statusInfo = repositoryDownloads.getStatusInfo(ItemType.TypeContent, downloadedContent)
            // downloaded and failed are made mutable so cycle and script entries can be appended
            // to them; notFound lists content items only.
            val defaultInfo = ItemStatusInfo(
                statusInfo.downloaded.map<String, Status> { ContentStatus(it) }.toMutableList(),
                statusInfo.failed.map<String, Status> { ContentStatus(it) }.toMutableList(),
                statusInfo.notFound.map { ContentStatus(it) }
            )

            // create single cycle items info
            cacheModel.cycles.values.forEach { cycle ->
                when (getCycleStatus(cycle.cycleId)) {
                    // Cycles that are Partial or NotFound are not added to any list.
                    StatusOK -> defaultInfo.downloaded.add(CycleStatus(cycle.cycleId))
                    StatusFailed -> defaultInfo.failed.add(CycleStatus(cycle.cycleId))
                    else -> Unit
                }
            }

            // create single script items info
            cacheModel.scripts.values.forEach { script ->
                when (getScriptStatus(script.scriptID)) {
                    // Scripts that are Partial or NotFound are not added to any list either.
                    StatusOK -> defaultInfo.downloaded.add(ScriptStatus(script.scriptID))
                    StatusFailed -> defaultInfo.failed.add(ScriptStatus(script.scriptID))
                    else -> Unit
                }
            }

            return defaultInfo
        }
    }

    inner class DownloadStatus : ItemDownloadStatus<ContentData> {
        override fun onDownloadStart(item: ContentData) {
            // Progress starts at 0 with the downloading flag set.
            notify { onDownloadStatus(item.id(), 0, true) }
        }

        override fun onDownloadProgress(item: ContentData, progress: Long) {
            notify { onDownloadStatus(item.id(), progress, true) }
        }

        override fun onDownloadFailed(item: ContentData) {
            // Resetting to NotFound lets shouldDownload accept the item again.
            setStatus(item, StatusNotFound)
            notify { onDownloadStatus(item.id(), 0, false) }
        }

        override fun onDownloadCanceled(item: ContentData) {
            // Cancellation is handled the same way as failure.
            setStatus(item, StatusNotFound)
            notify { onDownloadStatus(item.id(), 0, false) }
        }

        override fun onDownloadFinished(item: ContentData): Boolean {
            when (item.type) {
                HTMLZIP, Plugin -> {
                    // The archive is extracted into the final path and the part file is deleted;
                    // if extraction fails, clear removes both paths. Other types are renamed from
                    // the part path.
                    if (zipUtil.unzip(pathToPart(item), path(item))) {
                        fileUtil.remove(pathToPart(item))
                    } else {
                        clear(item)
                    }
                }
                else -> fileUtil.rename(pathToPart(item), path(item))
            }

            // validate decides the result and sets StatusOK on success.
            return validate(item)
        }

        override suspend fun onDownloadDone(item: ContentData) {
            // Sets OK, then tells listeners that downloading has stopped and that the status
            // changed, then pushes a download-status update.
            setStatus(item, StatusOK)

            notify {
                onDownloadStatus(item.id(), 0, false)
                contentStatusChanged(item.id())
            }


            pushUpdateUtil.update(UpdateType.DownloadStatus)
        }
    }


    /**
     * Called through notify for every registered listener, on whatever thread raises the event.
     */
    interface StatusListener {
        fun contentStatusChanged(id: String)
        fun onDownloadStatus(id: String, progress: Long, isDownloading: Boolean)
    }

}
