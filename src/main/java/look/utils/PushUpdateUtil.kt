/*
 * Sends device profile and statistics updates to the server and keeps a 30-minute timer that
 * triggers the next full update. Callers pick an UpdateType. Full uploads the whole profile and
 * then, if that succeeds, the pending statistics, while the other types upload one partial
 * profile. Each request first checks device state and, when restricted, skips the upload and
 * reschedules the timer. Profile data comes from device info, config, disk status and the
 * item-status lists of the content, graphic and font managers, which are merged and serialized to
 * JSON arrays.
 */
package look.utils

import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeSpan
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonArray
import look.data.memorycache.CacheConfig
import look.data.memorycache.CacheUptime
import look.model.Constants
import look.model.ContentStat
import look.model.CycleStat
import look.model.DeviceInfo
import look.model.NetworkInterfacesInfo
import look.model.StatInfo
import look.model.WidgetStat
import look.network.DownloadStatusProfileUpdate
import look.network.FullProfileUpdate
import look.network.GPSStatusProfileUpdate
import look.network.NetworkManager
import look.network.NetworkStatusProfileUpdate
import look.network.reserved
import look.network.util.JsonUtil
import look.repository.RepositoryAuthData
import look.repository.RepositoryDeviceInfo
import look.repository.RepositoryStatistics
import look.utils.items.ContentManager
import look.utils.items.FontManager
import look.utils.items.GraphicManager
import look.utils.items.ItemStatusInfo
import look.utils.items.Status
import look.utils.layout.SettingsManager
import look.utils.layout.StateHelper
import org.kodein.di.erased.instance

private const val TAG = "PushUpdateUtil"

class PushUpdateUtil {

    /**
     * Set to the settings manager's current time after each full update that gets past the
     * in-progress check, whether the profile upload succeeded or not.
     */
    private var lastTimeUpdate: DateTimeSpan? = null

    //Repositories
    private val repositoryAuthData: RepositoryAuthData by kodein.instance()
    private val repositoryDeviceInfo: RepositoryDeviceInfo by kodein.instance()
    private val repositoryStatistics: RepositoryStatistics by kodein.instance()

    //Helpers
    private val coroutineHelper: CoroutineUtil by kodein.instance()
    private val contentManager: ContentManager by kodein.instance()
    private val graphicManager: GraphicManager by kodein.instance()
    private val fontManager: FontManager by kodein.instance()
    private val networkManager: NetworkManager by kodein.instance()
    private val settingsManager: SettingsManager by kodein.instance()
    private val cacheUptime: CacheUptime by kodein.instance()
    private val diskUtil: DiskUtil by kodein.instance()
    private val stateHelper: StateHelper by kodein.instance()


    private val jsonUtil: JsonUtil by kodein.instance()

    /**
     * Stays set while a full update runs, so a second full request arriving meanwhile returns at
     * once.
     */
    private val inProgress = AtomicBoolean(false)
    /**
     * Single timer, restarted by updateTimer and stopped by release.
     */
    private val timer = Timer()
    
    /**
     * The caller does not wait for the upload to finish.
     */
    fun doUpdate(updateType: UpdateType) {
        coroutineHelper.launch {
            update(updateType)
        }
    }

    suspend fun update(updateType: UpdateType) {

        // A restricted device skips the request but reschedules, so a full update is tried again
        // about 30 minutes later, whatever type was asked for.
        if (isRestricted()) {
            updateTimer()
            return
        }
        Logger.log(LogType.Debug, "PushUpdateUtil", "update(): type = $updateType")

        when (updateType) {
            UpdateType.Full -> {
                doFullUpdate()
            }
            // Partial updates send one request and ignore the response; they touch neither the
            // timer nor the statistics.
            UpdateType.DownloadStatus -> networkManager.api.updateProfile(getDownloadStatusData())

            UpdateType.NetworkStatus -> networkManager.api.updateProfile(getNetworkStatusData())

            UpdateType.GPSStatus -> networkManager.api.updateProfile(getGPSStatusData())
        }
    }

    fun release() {
        timer.stop()
    }

    /**
     * Both return paths reschedule the timer, record the time and clear inProgress.
     */
    private suspend fun doFullUpdate() {
        if (inProgress.get()) return
        inProgress.set(true)

        val deviceInfo = repositoryDeviceInfo.info

        val api = networkManager.api
        val fullUpdate = getFullData(deviceInfo)
        val profileUpdate = api.updateProfile(fullUpdate)

        // When updateProfile returns null, statistics are not sent and stay stored for the next
        // full update.
        if (profileUpdate == null) {
            updateTimer()
            lastTimeUpdate = settingsManager.getCurrentTime()
            inProgress.set(false)
            return
        }
        val statisticsUpdate = networkManager.api.updateStatistics(getStatisticsJSON(repositoryStatistics.getStatistic()))

        // Local statistics are deleted only when the statistics call returns non-null; otherwise
        // they are kept for a retry.
        if (statisticsUpdate != null) {
            repositoryStatistics.deleteStatistic()
        }
        updateTimer()
        lastTimeUpdate = settingsManager.getCurrentTime()
        inProgress.set(false)
    }

    // Schedules a full update in 30 minutes
    fun updateTimer() {
        // 60 * 30 * 1000 = 1,800,000 ms. The callback launches a coroutine because update
        // suspends.
        timer.start(60 * 30 * 1000L) {
            Logger.log(LogType.Debug, "PushUpdateUtil", "Push update timer is expired")
            coroutineHelper.launch {
                update(UpdateType.Full)
            }
        }
    }

    /**
     * Network fields missing from device info fall back to an empty string or list. starts is
     * always sent empty, and uptime is the current Unix time in milliseconds minus the cached
     * uptime value.
     */
    private fun getFullData(info: DeviceInfo): FullProfileUpdate {
        val itemsStatusInfo = getItemsStatusInfo()
        return FullProfileUpdate(
            software = CacheConfig.data.appType.title,
            version = CacheConfig.data.version,
            resolution = info.resolution,
            hasGps = info.hasGps,
            hasTouch = info.hasTouch,
            hasCam = info.hasCam,
            has3G = info.has3G,
            hasRoot = info.hasRoot,
            model = info.deviceModel,
            manufacturer = info.manufacturer,
            deviceModel = info.model,
            osType = info.osType,
            osVersion = info.osVersion,
            osBuildNumber = info.osBuildNumber,
            diagonal = info.diagonal,
            size = info.size,
            density = info.density,
            cores = info.cores,
            coresArch = info.coresArch,
            cpu = info.cpu,
            ram = info.ram,
            hash = repositoryAuthData.hash,
            webViewVersion = info.webViewVersion,
            webViewPackage = info.webViewPackage,
            hasUpdater = info.hasUpdater,
            deviceStartTime = info.deviceStartTime,
            packageName = info.packageName,
            updaterVersion = info.updaterVersion,
            localIPAddress = info.nwInterfacesInfo?.localIPAddress ?: "",
            macAddresses = info.nwInterfacesInfo?.macAddresses ?: emptyList(),
            gps = getGPSStatusData().gps,
            storage = diskUtil.getDiskStatus(Constants.INTERNAL_STORAGE).reserved(),
            timezone = info.timezone,
            uptime = DateTime.nowUnixLong() - cacheUptime.uptime,
            starts = emptyList(),
            downloaded = getItemsStatusInfoJSON(itemsStatusInfo.downloaded),
            failed = getItemsStatusInfoJSON(itemsStatusInfo.failed),
            currentContent = contentManager.currentContentID ?: ""
        )
    }

    /**
     * A subset of the full profile covering downloaded and failed items, reserved internal storage
     * and the current content.
     */
    private fun getDownloadStatusData(): DownloadStatusProfileUpdate {
        val itemsStatusInfo = getItemsStatusInfo()
        return DownloadStatusProfileUpdate(
            downloaded = getItemsStatusInfoJSON(itemsStatusInfo.downloaded),
            failed = getItemsStatusInfoJSON(itemsStatusInfo.failed),
            storage = diskUtil.getDiskStatus(Constants.INTERNAL_STORAGE).reserved(),
            currentContent = contentManager.currentContentID ?: ""
        )
    }

    private fun getNetworkStatusData(): NetworkStatusProfileUpdate {
        // Without network interface info, a default NetworkInterfacesInfo is used so the update is
        // still sent.
        val info = repositoryDeviceInfo.info.nwInterfacesInfo ?: NetworkInterfacesInfo()
        return NetworkStatusProfileUpdate(info.localIPAddress, info.macAddresses)
    }

    private fun getGPSStatusData(): GPSStatusProfileUpdate {
        val info = repositoryDeviceInfo.info
        return GPSStatusProfileUpdate(info.gps)
    }

    //Видимо для статистики
    private fun getStatisticsJSON(stats: List<StatInfo>): String = buildJsonArray {
        for (statisticsInfo: StatInfo in stats) {
            when (statisticsInfo) {
                is ContentStat -> add(jsonUtil.toJson(ContentStat.serializer(), statisticsInfo))
                is CycleStat -> add(jsonUtil.toJson(CycleStat.serializer(), statisticsInfo))
                is WidgetStat -> add(jsonUtil.toJson(WidgetStat.serializer(), statisticsInfo))
                else -> Unit
            }
        }
    }.toString()

    private fun getItemsStatusInfo(): ItemStatusInfo {
        val contentStatus = contentManager.itemStatusInfo
        val graphicStatus = graphicManager.getItemStatusInfo()
        val fontStatus = fontManager.getItemStatusInfo()

        // union merges the three managers' lists as sets in first-seen order and drops equal
        // entries: content [a, b] and graphic [b, c] give [a, b, c].
        return ItemStatusInfo(contentStatus.downloaded.union(graphicStatus.downloaded)
            .union(fontStatus.downloaded).toMutableList(),
            contentStatus.failed.union(graphicStatus.failed).union(fontStatus.failed).toMutableList(),
            contentStatus.notFound.union(graphicStatus.notFound).union(fontStatus.notFound).toList())
    }

    /**
     * Each Status is encoded with its own subclass serializer, so its subclass fields appear in
     * the JSON.
     */
    private fun getItemsStatusInfoJSON(stats: List<Status>): JsonArray = buildJsonArray {
        for (status: Status in stats) {
            when (status) {
                is Status.ContentStatus -> add(jsonUtil.toJson(Status.ContentStatus.serializer(), status))
                is Status.CycleStatus -> add(jsonUtil.toJson(Status.CycleStatus.serializer(), status))
                is Status.GraphicStatus -> add(jsonUtil.toJson(Status.GraphicStatus.serializer(), status))
                is Status.FontStatus -> add(jsonUtil.toJson(Status.FontStatus.serializer(), status))
                is Status.ScriptStatus -> add(jsonUtil.toJson(Status.ScriptStatus.serializer(), status))
            }
        }
    }

    private fun isRestricted(): Boolean {
        val isInitialized = stateHelper.isInitialized()
        // Checks run in order, so only the first reason found is logged: not initialized, then
        // blocked, then offline mode.
        return when {
            !isInitialized -> {
                log("startSync(): device's not initialized.")
                true
            }
            stateHelper.deviceBlocked -> {
                log("startSync(): device's blocked.")
                true
            }
            stateHelper.offlineMode -> {
                log("startSync(): device's in offline mode.")
                true
            }
            else -> false
        }
    }
    
    /**
     * Logger drops Debug entries unless its type list includes Debug, which allTypesRelease does
     * not.
     */
    private fun log(msg: String) = Logger.log(LogType.Debug, "PushUpdateUtil", msg)
}
