/*
 * Keeps a cache folder of font files in step with per-font download statuses held by a downloads
 * repository. updateData replaces the set of known fonts and reconciles each stored status with
 * whether its file exists on disk. The inner DownloadStatus callbacks move a finished download
 * from its partial path to its final path and validate it. They then set the status, notify
 * registered listeners and push a download-status update. reload and deleteUnused remove files for
 * one font, for the whole folder, or for names that no known font claims.
 */
package look.utils.items

import look.data.memorycache.CacheConfig
import look.model.Font
import look.repository.RepositoryAuthData
import look.repository.RepositoryDownloads
import look.utils.FileUtil
import look.utils.PushUpdateUtil
import look.utils.UpdateType
import look.utils.items.ItemStatusCode.StatusNotFound
import look.utils.items.ItemStatusCode.StatusOK
import look.utils.items.ItemType.TypeFont
import look.utils.kodein
import org.kodein.di.erased.instance

class FontManager : ItemManager<Font> {

    private val fileUtil: FileUtil by kodein.instance()
    private val pushUpdateUtil: PushUpdateUtil by kodein.instance()
    private val repositoryAuthData: RepositoryAuthData by kodein.instance()
    private val repositoryDownloads: RepositoryDownloads by kodein.instance()

    override val folder: String
        get() = CacheConfig.folderConfig().fontFolder
    override var downloadStatus: ItemDownloadStatus<Font> = DownloadStatus()

    private val itemsMap: MutableMap<String, Font> = mutableMapOf()
    private val listeners: MutableSet<StatusListener> = mutableSetOf()

    /**
     * Only NotFound and OK statuses are reconciled; any other status code is left unchanged. For
     * example, a font stored as OK whose file is gone becomes NotFound, and a NotFound font whose
     * file exists becomes OK.
     */
    fun updateData(items: Map<String, Font> = mutableMapOf()) {
        itemsMap.clear()
        itemsMap.putAll(items)

        for (font in itemsMap.values) {
            when (getStatus(font)) {
                StatusNotFound -> {
                    if (isDownloaded(font)) {
                        setStatus(font, StatusOK)
                    }
                }
                StatusOK -> {
                    if (!isDownloaded(font)) {
                        setStatus(font, StatusNotFound)
                    }
                }
                else -> Unit
            }
        }
    }

    interface StatusListener {

        fun fontStatusChanged(id: String)
    }

    fun addListener(listener: StatusListener) {
        listeners.add(listener)
    }
    fun removeListener(listener: StatusListener) {
        listeners.remove(listener)
    }

    /**
     * A file is kept if its name equals any known font's fileName() or fileNamePart(), so a
     * partial download of a current font survives. The return value is the number of files
     * removed.
     */
    fun deleteUnused(): Int {
        val unused: MutableList<String> = mutableListOf()
        val files = fileUtil.getListFileNames(folder)
        files.forEach { fileName ->
            if (itemsMap.values.none { it.fileName() == fileName || it.fileNamePart() == fileName }) {
                unused.add(fileName)
            }
        }
        unused.forEach {
            fileUtil.remove("$folder$it")
        }
        return unused.size
    }

    /**
     * If id is null or not a key in itemsMap, the whole font folder and every font status are
     * cleared, not just one font. cb runs synchronously after the clearing.
     */
    fun reload(id: String? = null, cb: () -> Unit = {}) {
        val item = id?.let { itemsMap[it] }

        if (item != null) {
            clear(item)
        } else {
            clear()
        }

        cb()
    }

    /**
     * The repository reports ids grouped by outcome, and each id is looked up in itemsMap. Ids
     * with no known font are dropped from the result.
     */
    fun getItemStatusInfo(): ItemStatusInfo {
        val statusInfo = repositoryDownloads.getStatusInfo(TypeFont, itemsMap.values)

        return ItemStatusInfo(
            downloaded = statusInfo.downloaded.mapNotNull {
                val item = itemsMap[it]
                item?.let { Status.FontStatus(it.fontId, it.variantId) }
            }.toMutableList(),
            failed = statusInfo.failed.mapNotNull {
                val item = itemsMap[it]
                item?.let { Status.FontStatus(it.fontId, it.variantId) }
            }.toMutableList(),
            notFound = statusInfo.notFound.mapNotNull {
                val item = itemsMap[it]
                item?.let { Status.FontStatus(it.fontId, it.variantId) }
            }
        )
    }

    fun isReady(item: Font): Boolean {
        return isDownloaded(item) && getStatus(item) == StatusOK
    }

    /**
     * A font is downloaded again when its file is missing, or when its status is NotFound even
     * though the file exists.
     */
    override fun shouldDownload(item: Font): Boolean {
        return !isDownloaded(item) || getStatus(item) == StatusNotFound
    }

    override fun isDownloaded(item: Font, full: Boolean): Boolean {
        return fileUtil.isExist(path(item))
    }

    override fun setStatus(item: Font, status: ItemStatusCode) {
        repositoryDownloads.setStatus(item, status)
    }

    override fun getStatus(item: Font): ItemStatusCode {
        return repositoryDownloads.getStatus(item)
    }

    override fun downloadURL(item: Font): String {
        return "${CacheConfig.data.serverUrl}devices/${repositoryAuthData.deviceID}/fonts/${item.fontId}/${item.variantId}"
    }

    /**
     * With an item, both its final and partial files are removed and it is marked NotFound.
     * Without one, the folder is deleted and recreated empty, and all font statuses are dropped.
     */
    private fun clear(item: Font? = null) {
        if (item != null) {
            fileUtil.remove(path(item))
            fileUtil.remove(pathToPart(item))
            setStatus(item, StatusNotFound)
        } else {
            fileUtil.remove(folder)
            fileUtil.mkDir(folder)
            repositoryDownloads.clearByType(TypeFont)
        }
    }

    /**
     * A font that is missing at its final path is fully cleared and reported invalid; otherwise it
     * is marked OK.
     */
    private fun validate(item: Font): Boolean {
        if (!isDownloaded(item)) {
            clear(item)
            return false
        }
        setStatus(item, StatusOK)

        return true
    }

    inner class DownloadStatus : ItemDownloadStatus<Font> {
        override fun onDownloadStart(item: Font) {}

        override fun onDownloadProgress(item: Font, progress: Long) {}

        override fun onDownloadFailed(item: Font) {
            setStatus(item, StatusNotFound)
        }

        override fun onDownloadCanceled(item: Font) {
            setStatus(item, StatusNotFound)
        }

        /**
         * The partial file must be renamed first, because validate only checks the final path.
         */
        override fun onDownloadFinished(item: Font): Boolean {
            fileUtil.rename(pathToPart(item), path(item))
            return validate(item)
        }

        /**
         * Listeners receive item.id(), the same key form that reload looks up in itemsMap.
         */
        override suspend fun onDownloadDone(item: Font) {
            setStatus(item, StatusOK)
            listeners.forEach { it.fontStatusChanged(item.id()) }
            pushUpdateUtil.update(updateType = UpdateType.DownloadStatus)
        }
    }
}
