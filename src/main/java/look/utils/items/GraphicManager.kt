/*
 * Tracks the graphics the device should hold and the state of their files in the graphic folder.
 * updateData replaces the id-keyed map, and statuses are stored through repositoryDownloads, not
 * in this class. A download is written to a ".part" file, then DownloadStatus renames it, checks
 * its size and image format, marks it OK and notifies listeners. Clearing removes files and resets
 * statuses, and deleteUnused deletes files no known graphic refers to.
 */
package look.utils.items

import look.data.memorycache.CacheConfig
import look.model.Graphics
import look.repository.RepositoryAuthData
import look.repository.RepositoryDownloads
import look.utils.FileUtil
import look.utils.kodein
import look.utils.PushUpdateUtil
import look.utils.UpdateType
import org.kodein.di.erased.instance

/**
    Manager для Graphic
 */
class GraphicManager: ItemManager<Graphics> {
    private val fileUtil: FileUtil by kodein.instance()
    private val pushUpdateUtil: PushUpdateUtil by kodein.instance()
    private val repositoryAuthData: RepositoryAuthData by kodein.instance()
    private val repositoryDownloads: RepositoryDownloads by kodein.instance()

    /**
     * Read from CacheConfig on every access and joined to file names with no separator added.
     */
    override val folder: String
        get() = CacheConfig.folderConfig().graphicFolder

    private val itemsMap = mutableMapOf<String, Graphics>()
    /**
     * A set, so adding the same listener twice has no effect; listeners are only called from
     * onDownloadDone.
     */
    private val listeners = mutableSetOf<StatusListener>()

    /**
     * Items whose file exists with the expected size are marked OK; the rest keep whatever status
     * the repository holds.
     */
    fun updateData(items: Map<String, Graphics> = mutableMapOf()) {
        itemsMap.clear()
        itemsMap.putAll(items)

        itemsMap.values.forEach { graphics ->
            if(isDownloaded(graphics)) {
                setStatus(graphics, ItemStatusCode.StatusOK)
            }
        }
    }

    fun addListener(listener: StatusListener) {
        listeners.add(listener)
    }
    fun removeListener(listener: StatusListener) {
        listeners.remove(listener)
    }

    fun isGraphicReady(id: String): Boolean {
        return itemsMap[id]?.let {
            isReady(it)
        } ?: false
    }

    /**
     * A null or unknown id wipes every graphic, not just one; cb runs right after, on the calling
     * thread.
     */
    fun reload(id: String? = null, cb: () -> Unit = {}) {
        val i = if(id == null) null else itemsMap[id]
        if(i != null) {
            clear(i)
        } else {
            clear()
        }
        cb()
    }

    fun getItemStatusInfo(): ItemStatusInfo =
        repositoryDownloads.getStatusInfo(ItemType.TypeGraphic, itemsMap.values).run {
            ItemStatusInfo(
                downloaded = this.downloaded.map { Status.GraphicStatus(it) }.toMutableList(),
                failed = this.failed.map { Status.GraphicStatus(it) }.toMutableList(),
                notFound = this.notFound.map { Status.GraphicStatus(it) },
                )
        }

    /**
     * A file survives if it equals any item's fileName or fileNamePart; with an empty map, every
     * file in the folder is deleted.
     */
    fun deleteUnused(): Int {
        val toDelete = mutableListOf<String>()

        val graphics = fileUtil.getListFileNames(folder).toMutableList()
        graphics.forEach { filename ->
            val inUse = itemsMap.values.any { i ->
                i.fileName() == filename || i.fileNamePart() == filename
            }
            if(!inUse) {
                toDelete.add(filename)
            }
        }

        // Deletion runs after the full scan, so the listed names are not changed while being
        // iterated.
        toDelete.forEach { s ->
            fileUtil.remove(folder + s)
        }

        return toDelete.count()
    }

    /**
     * Both are needed: a file of the right size with a NotFound status is still not ready.
     */
    fun isReady(item: Graphics): Boolean {
        return isDownloaded(item) && getStatus(item) == ItemStatusCode.StatusOK
    }

    /**
     * Only the byte count is compared, e.g. 1000 bytes on disk against a fileSize of 1024 gives
     * false.
     */
    override fun isDownloaded(item: Graphics, full: Boolean): Boolean =
        fileUtil.isExist(path(item)) && fileUtil.size(path(item)) == item.fileSize

    override fun getStatus(item: Graphics): ItemStatusCode =
        repositoryDownloads.getStatus(item)

    /**
     * NotFound forces a new download even when the file looks complete.
     */
    override fun shouldDownload(item: Graphics): Boolean =
        !isDownloaded(item) || getStatus(item) == ItemStatusCode.StatusNotFound

    override fun downloadURL(item: Graphics): String =
        "${CacheConfig.data.serverUrl}devices/${repositoryAuthData.deviceID}/graphics/${item.id()}"

    override fun setStatus(item: Graphics, status: ItemStatusCode) {
        repositoryDownloads.setStatus(item, status)
    }

    override val downloadStatus: ItemDownloadStatus<Graphics> = DownloadStatus()

    inner class DownloadStatus: ItemDownloadStatus<Graphics> {
        override fun onDownloadStart(item: Graphics) {}
        override fun onDownloadProgress(item: Graphics, progress: Long) {}

        // Failure and cancel both set NotFound, which makes shouldDownload true on the next pass.
        override fun onDownloadFailed(item: Graphics) {
            setStatus(item, ItemStatusCode.StatusNotFound)
        }

        override fun onDownloadCanceled(item: Graphics) {
            setStatus(item, ItemStatusCode.StatusNotFound)
        }

        // The ".part" file becomes the final file before validation; the result reports whether it
        // passed.
        override fun onDownloadFinished(item: Graphics): Boolean {
            fileUtil.rename(pathToPart(item), path(item))
            return validate(item)
        }

        // Sets OK again, then tells each listener the id and pushes a DownloadStatus update.
        override suspend fun onDownloadDone(item: Graphics) {
            setStatus(item, ItemStatusCode.StatusOK)
            listeners.forEach {
                it.graphicStatusChanged(item.id())
            }
            pushUpdateUtil.update(UpdateType.DownloadStatus)
        }
    }

    private fun clear(item: Graphics? = null) {
        // With an item, only its final and ".part" files go; with null, the whole folder is
        // recreated and all graphic statuses are cleared.
        item?.let {
            fileUtil.remove(path(it))
            fileUtil.remove(pathToPart(it))
            setStatus(it, ItemStatusCode.StatusNotFound)
        }?: run {
            fileUtil.remove(folder)
            fileUtil.mkDir(folder)
            repositoryDownloads.clearByType(ItemType.TypeGraphic)
        }
    }

    private fun validate(item: Graphics): Boolean {
        if(!isDownloaded(item)) {
            clear(item)
            return false
        }
        // A file of the right size can still fail here if checkImage rejects it; it is then
        // deleted and marked NotFound.
        if(!fileUtil.checkImage(path(item))) {
            clear(item)
            return false
        }
        setStatus(item, ItemStatusCode.StatusOK)
        return true
    }

    interface StatusListener {
        fun graphicStatusChanged(id: String)
    }
}
