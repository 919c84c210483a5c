/*
 * Downloads a queue of items one at a time in a background job, fetching each one in ranged chunks
 * that are appended to a part file and reporting start, progress, done and cancel through
 * downloadItemManager.downloadStatus. restartDownload cancels any running job and then starts a
 * new run with items collected from DownloadScheduleProvider. processDownload keeps taking the
 * head of items until the list is empty or downloadItem returns false. A failure retries the same
 * item by re-entering downloadItem until its attempt counter passes the limit. items, currentItem,
 * downloadAttempts and inProgress are shared by the job and the reset path.
 */
package look.utils.download

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import look.network.NetworkManager
import look.network.util.writeToFile
import look.utils.CoroutineUtil
import look.utils.FileUtil
import look.utils.FileWriter
import look.utils.LogType
import look.utils.Logger
import look.utils.kodein
import look.utils.download.providers.DownloadScheduleProvider
import look.utils.items.DownloadItem
import look.utils.items.DownloadItemManager
import look.utils.layout.StateHelper
import org.kodein.di.erased.instance

// tag for logging
private const val TAG = "DownloadManager"

class DownloadManager {

    /**
     * Job that runs processDownload; resetDownload cancels it and waits for it to end.
     */
    private var currentDownload: Job? = null
    /**
     * Item being fetched; stopDownload reports it as canceled if one is set.
     */
    private var currentItem: DownloadItem? = null

    /**
     * With a 5 MB file the requested ranges are 0-2097151, 2097152-4194303 and 4194304-5242879.
     */
    private val chunkSize = 2 * 1024 * 1024L // 2 MB
    /**
     * The counter is compared with >, so an item gets 16 attempts, counted 1 to 16, before it is
     * dropped on the 17th call.
     */
    private val maxDownloadAttempt = 15

    private val stateHelper: StateHelper by kodein.instance()
    private val coroutineHelper: CoroutineUtil by kodein.instance()
    private val downloadItemManager: DownloadItemManager by kodein.instance()
    private val fileUtil: FileUtil by kodein.instance()
    private val networkManager: NetworkManager by kodein.instance()

    private val items: MutableList<DownloadItem> = mutableListOf()
    /**
     * Attempts per item id; cleared at the start of each run.
     */
    private val downloadAttempts: MutableMap<String, Int> = mutableMapOf()

    /**
     * Set for a whole run; while it is true, startDownload does nothing.
     */
    private val inProgress = AtomicBoolean(false)

    /**
     * The default argument is evaluated on each call, so every run gets a fresh snapshot of the
     * schedule.
     */
    private fun startDownload(list: List<DownloadItem> = DownloadScheduleProvider.collectItems()) {
        if (inProgress.get()) return
        inProgress.set(true)

        items.clear()
        items.addAll(list)
        downloadAttempts.clear()

        currentDownload = coroutineHelper.launchJob { processDownload() }
    }

    /**
     * Reset and start share one coroutine, so the new run begins only after the old job has been
     * joined.
     */
    fun restartDownload() {
        coroutineHelper.launch {
            resetDownload()
            startDownload()
        }
    }

    /**
     * When nothing is in progress this does nothing; otherwise stopDownload runs only after the
     * job has ended.
     */
    suspend fun resetDownload() {
        if (inProgress.get()) {
            currentDownload?.cancelAndJoin()
            stopDownload()
        }
    }

    fun resetDownloadAsync() {
        coroutineHelper.launch { resetDownload() }
    }

    /**
     * Clearing items also ends the while loop in processDownload when it is called from inside
     * downloadItem.
     */
    private fun stopDownload() {
        items.clear()
        currentItem?.apply {
            downloadItemManager.downloadStatus.onDownloadCanceled(this)
        }
        currentItem = null
        currentDownload = null
        inProgress.set(false)
    }

    private suspend fun processDownload() {
        if (isDownloadRestricted()) {
            stopDownload()
            return
        }

        log("processDownload(): items to download = ${items.size}")

        // Each pass either removes the head item in downloadItemDone or downloadItemStopped, or
        // empties the list through stopDownload.
        while (items.isNotEmpty()) {
            val item = items.first()
            val success = downloadItem(item)
            if (!success) break
        }

        stopDownload()
    }

    // true - continue with the next item, false - stop the whole download
    private suspend fun downloadItem(item: DownloadItem): Boolean {
        if (downloadItemManager.isDownloaded(item)) {
            log("downloadItem(): item ${item.id()} is already downloaded.")
            downloadItemDone(item)
            return true
        }

        if (isDownloadRestricted()) {
            stopDownload()
            return false
        }

        if (!downloadItemManager.isEnoughSpace(item)) {
            log("downloadItem(): not enough space to download item ${item.id()}. Stop downloading.")
            stopDownload()
            return false
        }

        if (stateHelper.offlineMode) {
            log("downloadItem(): device's in offline mode.")
            stopDownload()
            return false
        }

        // A missing entry counts as zero attempts.
        if ((downloadAttempts[item.id()] ?: 0) > maxDownloadAttempt) {
            log("downloadItem(): tried to download ${maxDownloadAttempt} times, item is failed.")
            downloadItemStopped(item)
            return true
        }

        log("downloadItem(): start download for item ${item.id()}.")
        currentItem = item
        // The counter is raised before any request, so a failed info or chunk request still counts
        // as an attempt.
        downloadAttempts[item.id()] = downloadAttempts[item.id()]?.inc() ?: 1
        downloadItemManager.downloadStatus.onDownloadStart(item)

        val url = downloadItemManager.downloadURL(item)
        val api = networkManager.api

        val response = api.getDownloadItemInfo(url)
        if (response == null) {
            log("downloadItem(): cannot get item information ${item.id()}")
            downloadItemFailed(item)
            return true
        }

        val pathToPart = downloadItemManager.pathToPart(item)
        val fileWriter = FileWriter(pathToPart)

        // The total length comes from the info response; the loop resumes from the bytes already
        // in the part file, so an interrupted download continues where it stopped.
        val fileLength = response.headers[HttpHeaders.ContentLength]!!.toLong()

        var currentLength = fileUtil.size(pathToPart)
        // The loop runs while the next start byte is inside the file; an already complete part
        // file skips straight to onDownloadFinished.
        while (currentLength <= fileLength - 1) {
            // The end byte is inclusive and capped at the last byte of the file.
            val maxChunk = min(currentLength + chunkSize - 1, fileLength - 1)
            val part = api.getDownloadItemPart(url, currentLength, maxChunk)

            if (part != null) {
                if (part.status == HttpStatusCode.OK || part.status == HttpStatusCode.PartialContent) {
                    val success = part.writeToFile(fileWriter, chunkSize.toInt())
                    if (!success) {
                        log("downloadItem(): bad chunkSize.")
                        downloadItemFailed(item)
                        return true
                    }
                    // Progress is a whole percentage of the part file against the expected size,
                    // for example 3 MB of 12 MB gives 25; an unknown size of 0 reports 0.
                    val progress = if (downloadItemManager.fileSize(item) > 0) {
                        fileUtil.size(pathToPart) * 100 / downloadItemManager.fileSize(item)
                    } else {
                        0L
                    }
                    downloadItemManager.downloadStatus.onDownloadProgress(item, progress)
                } else {
                    log("downloadItem(): bad response: ${part.status}.")
                    downloadItemFailed(item)
                    return true
                }
            } else {
                log("downloadItem(): cannot get item part ${item.id()}.")
                downloadItemFailed(item)
                return true
            }

            // The start moves by a full chunk only when this chunk did not reach the last byte.
            if (maxChunk < fileLength - 1) {
                currentLength += chunkSize
            } else {
                break
            }
        }

        // onDownloadFinished decides whether the finished part counts as a valid download.
        if (downloadItemManager.downloadStatus.onDownloadFinished(item)) {
            log("downloadItem(): item ${item.id()} is downloaded.")
            downloadItemDone(item)
            return true
        } else {
            log("downloadItem(): item ${item.id()} isn't downloaded properly.")
            downloadItemFailed(item)
            return true
        }
    }

    private suspend fun downloadItemDone(item: DownloadItem) {
        downloadItemManager.downloadStatus.onDownloadDone(item)
        // Removing the head lets processDownload move on to the next item.
        items -= item
        currentItem = null
    }

    private fun downloadItemStopped(item: DownloadItem) {
        downloadItemManager.downloadStatus.onDownloadCanceled(item)
        items -= item
        currentItem = null
    }

    private suspend fun downloadItemFailed(item: DownloadItem) {
        // Retries by re-entering downloadItem; a retry that must stop clears the queue itself, so
        // the caller continues. The attempt counter ends the recursion once it exceeds
        // maxDownloadAttempt.
        downloadItem(item)
    }

    /**
     * Checked before the run starts and again before each item; any true result stops the whole
     * queue.
     */
    private fun isDownloadRestricted(): Boolean {
        if (!stateHelper.isInitialized()) {
            log("download(): device's not initialized.")
            return true
        }

        if (stateHelper.noMoney || stateHelper.deviceBlocked) {
            log("download(): device's blocked or out of money.")
            return true
        }

        if (stateHelper.isDownloadRestricted()) {
            log("download(): download time's restricted.")
            return true
        }

        if (stateHelper.offlineMode) {
            log("download(): device's in offline mode.")
            return true
        }

        return false
    }

    private fun log(msg: String) {
        Logger.log(LogType.Download, "DownloadManager", msg)
    }
}
