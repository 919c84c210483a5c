package look.utils.screenshot

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeSpan
import look.data.memorycache.CacheConfig
import look.data.memorycache.CacheModel
import look.model.ui.PayloadScreenshot
import look.network.NetworkManager
import look.repository.RepositoryScreenshots
import look.utils.CoroutineUtil
import look.utils.FileUtil
import look.utils.LogType
import look.utils.LookCallbackHolder
import look.utils.Logger
import look.utils.Timer
import look.utils.getCurrentTime
import look.utils.kodein
import look.utils.layout.StateHelper
import look.utils.nextDay
import org.kodein.di.erased.instance
import io.ktor.http.HttpStatusCode
import java.util.UUID

private const val TAG = "ScreenshotManager"

/**
 * Screenshots that the server asks for (the screenshot command, with its id) or that the profile plans
 * (screenshotSchedule). The UI takes each picture (PayloadScreenshot) and hands it back saved
 * (UIEventScreenshot); a planned one then gets an id from the server, and the file is uploaded. A
 * screenshot not uploaded stays in the repository and is sent again by checkPendingScreenshots.
 */
class ScreenshotManager {
    private val networkManager by kodein.instance<NetworkManager>()
    private val repositoryScreenshots by kodein.instance<RepositoryScreenshots>()
    private val lookCallback by kodein.instance<LookCallbackHolder>()
    private val cacheModel by kodein.instance<CacheModel>()
    private val stateHelper by kodein.instance<StateHelper>()
    private val fileUtil by kodein.instance<FileUtil>()
    private val coroutineHelper by kodein.instance<CoroutineUtil>()
    private val timer = Timer()

    /**
     * Has the UI take a screenshot; serverId is the id the server gave, null for a planned one.
     */
    fun makeScreenshot(serverId: String?, plannedItem: ScreenshotScheduleItem? = null) {
        val data = ScreenshotData(
            localId = UUID.randomUUID().toString(),
            folder = CacheConfig.folderConfig().screenshotFolder,
            actualTime = DateFormat(TIME_FORMAT).format(DateTime.nowLocal()),
            serverId = serverId,
            plannedItem = plannedItem
        )
        log("makeScreenshot(): ${data.localId}, server id $serverId, planned ${plannedItem?.plannedLabel}")
        fileUtil.mkDir(data.folder)
        repositoryScreenshots.add(data)
        lookCallback.lookCallback?.onCallback(PayloadScreenshot(data))
    }

    /**
     * The UI has saved the picture of data at data.path(): upload it.
     */
    fun sendScreenshot(data: ScreenshotData) {
        coroutineHelper.launch { upload(data) }
    }

    fun checkPendingScreenshots() {
        coroutineHelper.launch {
            repositoryScreenshots.getAll().filter { fileUtil.isExist(it.path()) }.forEach { upload(it) }
        }
    }

    /**
     * Arms the timer for the next planned screenshot of the profile.
     */
    fun updateTimers() {
        timer.stop()
        val profile = cacheModel.data.deviceProfile ?: return
        if (!stateHelper.isInitialized() || profile.screenshotSchedule.isEmpty()) return
        val now = getCurrentTime(profile.timeOffset)
        val next = profile.screenshotSchedule
            .minByOrNull { untilNext(now, it.plannedTime).milliseconds } ?: return
        timer.start(untilNext(now, next.plannedTime).milliseconds.toLong()) {
            makeScreenshot(null, next)
            updateTimers()
        }
    }

    fun release() {
        timer.stop()
    }

    private fun untilNext(now: DateTimeSpan, planned: DateTimeSpan): DateTimeSpan =
        if (planned > now) planned - now else planned.nextDay() - now

    private suspend fun upload(data: ScreenshotData) {
        val api = networkManager.api
        val serverId = data.serverId ?: api.getScreenshotID(
            ScreenshotIdRequest(data.plannedItem?.plannedLabel ?: data.actualTime, data.actualTime)
        )?.result?._id ?: return log("upload(): no id for ${data.localId}")
        data.serverId = serverId
        val bytes = fileUtil.getBytes(data.path()) ?: return log("upload(): no file ${data.path()}")
        val response = api.sendScreenshot(serverId, data.fName(), bytes)
        log("upload(): ${data.localId} as $serverId, status ${response?.status}")
        if (response?.status == HttpStatusCode.OK) {
            repositoryScreenshots.remove(data.localId)
            fileUtil.remove(data.path())
        } else {
            repositoryScreenshots.add(data)
        }
    }

    private fun log(msg: String) = Logger.log(LogType.Other, TAG, msg)

    private companion object {
        const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }
}
