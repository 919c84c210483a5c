/*
 * Routes each download item to the manager for its concrete type: ContentData, Graphics, Font,
 * SoftwareVersion or LabelIcon. The path, status, URL and lifecycle callbacks all branch on the
 * type in the same way, and any other type gets a neutral default such as "", false or
 * StatusNotFound. isEnoughSpace compares the bytes still to download with the free disk space
 * under the root folder. When that falls short, it deletes unused content, graphics and fonts,
 * waits, and reads the disk again. For software only, it then deletes content to cover the
 * remaining gap.
 */
package look.utils.items

import kotlinx.coroutines.delay
import look.data.memorycache.CacheConfig
import look.model.ContentData
import look.model.Font
import look.model.Graphics
import look.model.LabelIcon
import look.model.SoftwareVersion
import look.network.reserved
import look.utils.DiskUtil
import look.utils.FileUtil
import look.utils.Logger
import look.utils.kodein
import org.kodein.di.erased.instance

private const val TAG = "DownloadItemManager"

/**
 * The manager fields below are resolved through kodein, so the container must provide each of them
 * before a method that uses them runs.
 */
class DownloadItemManager(): ItemManager<DownloadItem> {

    private val contentManager: ContentManager by kodein.instance()
    private val graphicManager: GraphicManager by kodein.instance()
    private val fontManager : FontManager by kodein.instance()
    private val softwareManager : SoftwareManager by kodein.instance()
    private val labelManager : LabelManager by kodein.instance()
    /**
     * The getter reads the folder config again on every access, so the free-space checks always
     * measure the current root path.
     */
    override val folder: String
        get() = CacheConfig.folderConfig().rootPath

    private val diskUtil: DiskUtil by kodein.instance()
    private val fileUtil: FileUtil by kodein.instance()

    /**
     * Example: expected size 100, partial file 40 and free space 50 means 60 are still needed, so
     * it goes on to cleanup. If free space is still 50 after cleanup, a SoftwareVersion asks for
     * 10 more bytes to be freed from content. Any other type returns false.
     */
    suspend fun isEnoughSpace(item: DownloadItem): Boolean {
        // The size of the existing .part file counts as already downloaded, so a resumed download
        // only needs space for the rest.
        var downloadedSize = fileUtil.size(pathToPart(item))
        // The size check is skipped when the expected size is 0, which is the case for Font,
        // LabelIcon and unknown types. Their partial file is then never discarded here.
        if (fileSize(item) > 0 && downloadedSize > fileSize(item)) {
            // A partial file larger than the expected size is discarded and downloaded again
            fileUtil.remove(pathToPart(item))
            downloadedSize = 0L
        }
        // This first reading decides the fast path. When enough space is already free, nothing is
        // deleted.
        var diskStatus = diskUtil.getDiskStatus(this.folder).reserved()
        if (diskStatus.free >= fileSize(item) - downloadedSize) return true

        Logger.log(tag = TAG, message = "isEnoughSpace(): free space = ${diskStatus.free}, required to finish downloading = ${fileSize(item) - downloadedSize}")

        // These three deletions run in this order, and their results are only logged. Success is
        // judged by the second disk reading, not by what they return.
        val deletedContent = contentManager.deleteUnused()
        val deletedGraphic = graphicManager.deleteUnused()
        val deletedFont = fontManager.deleteUnused()
        Logger.log(tag = TAG, message = "isEnoughSpace(): delete unused entities -> content = $deletedContent, graphic = $deletedGraphic, font = $deletedFont")

        // Wait until disk space will be released
        delay(2_000)
        // Another attempt to check disk space
        diskStatus = diskUtil.getDiskStatus(this.folder).reserved()
        if (diskStatus.free >= fileSize(item) - downloadedSize) {
            return true
        }
        // For software, try to free the missing space by deleting content
        if (item is SoftwareVersion) {
            // This is the shortfall left after the general cleanup. It is what content deletion
            // must cover, while the full remaining size is passed on for the final check.
            val neededSpace = (fileSize(item) - downloadedSize) - diskStatus.free
            return deleteForSoftware(neededSpace, fileSize(item) - downloadedSize)
        }
        // it's not possible to free disk space, return
        return false
    }

    /**
     * The result depends only on a fresh disk reading taken after deletion and a 2 s wait. It is
     * true when free space is at least remainingSize, the bytes still to download.
     */
    private suspend fun deleteForSoftware(
        neededSpace: Long,
        remainingSize: Long
    ): Boolean {
        // Only content is deleted here, asked for the exact shortfall. The amount it reports is
        // logged, and the disk reading below decides the result.
        val deletedSize = contentManager.deleteRequiredSize(neededSpace)
        Logger.log(tag = TAG, message = "deleteForSoftware(): required = $neededSpace, freed = $deletedSize")
        // The wait gives the deletions time to show up in the disk status before the last reading.
        delay(2_000)
        // check on the last time
        val diskStatus = diskUtil.getDiskStatus(this.folder).reserved()
        if (diskStatus.free < remainingSize) return false // not enough space for software
        return true
    }

    /**
     * Each branch forwards to the manager for the item's type. Any other type gets an empty path.
     */
    override fun path(item: DownloadItem): String {
        return when(item) {
            is ContentData -> { contentManager.path(item) }
            is Graphics -> { graphicManager.path(item) }
            is Font -> { fontManager.path(item) }
            is SoftwareVersion -> { softwareManager.path(item) }
            is LabelIcon -> { labelManager.path(item) }
            else -> ""
        }
    }

    /**
     * This path is also used by isEnoughSpace to measure and remove a partial file. For an unknown
     * type it is an empty string.
     */
    override fun pathToPart(item: DownloadItem): String {
        return when(item) {
            is ContentData -> { contentManager.pathToPart(item) }
            is Graphics -> { graphicManager.pathToPart(item) }
            is Font -> { fontManager.pathToPart(item) }
            is SoftwareVersion -> { softwareManager.pathToPart(item) }
            is LabelIcon -> { labelManager.pathToPart(item) }
            else -> ""
        }
    }

    /**
     * Unknown types are never downloaded.
     */
    override fun shouldDownload(item: DownloadItem): Boolean {
        return when(item) {
            is ContentData -> { contentManager.shouldDownload(item) }
            is Graphics -> { graphicManager.shouldDownload(item) }
            is Font -> { fontManager.shouldDownload(item) }
            is SoftwareVersion -> { softwareManager.shouldDownload(item) }
            is LabelIcon -> { labelManager.shouldDownload(item) }
            else -> { false }
        }
    }

    /**
     * Only the item is passed on to the type's manager; the full flag does not reach it.
     */
    override fun isDownloaded(item: DownloadItem, full: Boolean): Boolean {
        return when(item) {
            is ContentData -> { contentManager.isDownloaded(item) }
            is Graphics -> { graphicManager.isDownloaded(item) }
            is Font -> { fontManager.isDownloaded(item) }
            is SoftwareVersion -> { softwareManager.isDownloaded(item) }
            is LabelIcon -> { labelManager.isDownloaded(item) }
            else -> false
        }
    }

    /**
     * Only ContentData, Graphics and SoftwareVersion carry a size. All other types report 0, which
     * makes the space check in isEnoughSpace require no more than 0 - downloaded bytes.
     */
    fun fileSize(item: DownloadItem): Long {
        return when(item) {
            is ContentData -> { item.fileSize }
            is Graphics -> { item.fileSize }
            is SoftwareVersion -> { item.fileSize }
            else -> { 0 }
        }
    }

    /**
     * Setting a status on an unknown type does nothing.
     */
    override fun setStatus(item: DownloadItem, status: ItemStatusCode) {
        when(item) {
            is ContentData -> { contentManager.setStatus(item, status) }
            is Graphics -> { graphicManager.setStatus(item, status) }
            is Font -> { fontManager.setStatus(item, status) }
            is SoftwareVersion -> { softwareManager.setStatus(item, status) }
            is LabelIcon -> { labelManager.setStatus(item, status) }
            else -> {  }
        }
    }

    /**
     * Unknown types report StatusNotFound, so callers can tell them apart from tracked items.
     */
    override fun getStatus(item: DownloadItem): ItemStatusCode {
        return when(item) {
            is ContentData -> { contentManager.getStatus(item) }
            is Graphics -> { graphicManager.getStatus(item) }
            is Font -> { fontManager.getStatus(item) }
            is SoftwareVersion -> { softwareManager.getStatus(item) }
            is LabelIcon -> { labelManager.getStatus(item) }
            else -> { ItemStatusCode.StatusNotFound }
        }
    }

    /**
     * LabelIcon uses the URL stored on the item itself instead of asking labelManager.
     */
    override fun downloadURL(item: DownloadItem): String {
        return when(item) {
            is ContentData -> { contentManager.downloadURL(item) }
            is Graphics -> { graphicManager.downloadURL(item) }
            is Font -> { fontManager.downloadURL(item) }
            is SoftwareVersion -> { softwareManager.downloadURL(item) }
            is LabelIcon -> { item.url }
            else -> ""
        }
    }

    /**
     * It starts as an instance of the inner Download class, which reaches this manager's per-type
     * managers.
     */
    override var downloadStatus: ItemDownloadStatus<DownloadItem> = Download()

    inner class Download: ItemDownloadStatus<DownloadItem> {
        // Only ContentData is passed on for start events; the other types get no start callback.
        override fun onDownloadStart(item: DownloadItem) {
            when(item) {
                is ContentData -> { contentManager.downloadStatus.onDownloadStart(item)   }
            }
        }
        // As with start, progress is only forwarded for ContentData items.
        override fun onDownloadProgress(item: DownloadItem, progress: Long) {
            when(item) {
                is ContentData -> { contentManager.downloadStatus.onDownloadProgress(item, progress)   }
            }
        }
        // The Boolean comes from the type's own manager. Unknown types return false.
        override fun onDownloadFinished(item: DownloadItem): Boolean {
            return when(item) {
                is ContentData -> { contentManager.downloadStatus.onDownloadFinished(item)   }
                is Graphics -> { graphicManager.downloadStatus.onDownloadFinished(item)   }
                is Font -> { fontManager.downloadStatus.onDownloadFinished(item)   }
                is SoftwareVersion -> { softwareManager.downloadStatus.onDownloadFinished(item)   }
                is LabelIcon -> { labelManager.downloadStatus.onDownloadFinished(item)   }
                else -> { false }
            }
        }
        // This runs as a suspend function because the per-type handlers it forwards to may
        // suspend.
        override suspend fun onDownloadDone(item: DownloadItem) {
            when(item) {
                is ContentData -> { contentManager.downloadStatus.onDownloadDone(item)   }
                is Graphics -> { graphicManager.downloadStatus.onDownloadDone(item)   }
                is Font -> { fontManager.downloadStatus.onDownloadDone(item)   }
                is SoftwareVersion -> { softwareManager.downloadStatus.onDownloadDone(item)   }
                is LabelIcon -> { labelManager.downloadStatus.onDownloadDone(item)   }
                else -> { }
            }
        }
        // Failures of unknown types are dropped without any action.
        override fun onDownloadFailed(item: DownloadItem) {
            when(item) {
                is ContentData -> { contentManager.downloadStatus.onDownloadFailed(item)   }
                is Graphics -> { graphicManager.downloadStatus.onDownloadFailed(item)   }
                is Font -> { fontManager.downloadStatus.onDownloadFailed(item)   }
                is SoftwareVersion -> { softwareManager.downloadStatus.onDownloadFailed(item)   }
                is LabelIcon -> { labelManager.downloadStatus.onDownloadFailed(item)   }
            }
        }
        // Cancellation goes to every known type's manager, so each one can handle its own cleanup.
        override fun onDownloadCanceled(item: DownloadItem) {
            when(item) {
                is ContentData -> { contentManager.downloadStatus.onDownloadCanceled(item)   }
                is Graphics -> { graphicManager.downloadStatus.onDownloadCanceled(item)   }
                is Font -> { fontManager.downloadStatus.onDownloadCanceled(item)   }
                is SoftwareVersion -> { softwareManager.downloadStatus.onDownloadCanceled(item)   }
                is LabelIcon -> { labelManager.downloadStatus.onDownloadCanceled(item)   }
            }
        }
    }
}
