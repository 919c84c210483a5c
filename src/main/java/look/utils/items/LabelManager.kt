/*
 * Keeps a label logo in step with the label data from the cached device profile and manages the
 * logo's file in the label folder. update copies profile data into RepositoryLabel and sends
 * MsgLabelDataUpdate, getLabelIcon reads it back, and the DownloadStatus callbacks record each
 * download's outcome in RepositoryDownloads. A download lands at the part path and is moved to the
 * final path when finished, so only a file at path(item) counts as downloaded. update and
 * getLabelIcon do nothing while useLabelData is off.
 */
package look.utils.items

import look.data.memorycache.CacheConfig
import look.data.memorycache.CacheModel
import look.model.Events
import look.model.LabelIcon
import look.repository.RepositoryDownloads
import look.repository.RepositoryLabel
import look.utils.EventBus
import look.utils.FileUtil
import look.utils.kodein

import org.kodein.di.erased.instance

class LabelManager : ItemManager<LabelIcon> {
    private val cacheModel: CacheModel by kodein.instance()
    private val eventBus: EventBus by kodein.instance()
    private val fileUtil: FileUtil by kodein.instance()
    private val repositoryLabel: RepositoryLabel by kodein.instance()
    private val repositoryDownloads: RepositoryDownloads by kodein.instance()

    override val downloadStatus: ItemDownloadStatus<LabelIcon> = DownloadStatus()
    override val folder: String
        get() = CacheConfig.folderConfig().labelFolder

    fun update() {
        if (useLabel()) {
            val localLabelData = cacheModel.data.deviceProfile?.labelData
            // labelData is the value held before updateLabelData, so the logo cleared below is the
            // previous one; when the profile has no label data, localLabelData?.logo is null and
            // the old logo is cleared.
            repositoryLabel.labelData?.let { labelData ->
                if (labelData != localLabelData) {
                    repositoryLabel.updateLabelData(localLabelData)

                    // The stored logo file is dropped once the logo has changed
                    if (labelData.logo != localLabelData?.logo)
                        clear(LabelIcon(labelData.logo))

                    eventBus.sendInternalEvent(Events.MsgLabelDataUpdate)
                }
            } ?: run {
                repositoryLabel.updateLabelData(localLabelData)

                eventBus.sendInternalEvent(Events.MsgLabelDataUpdate)
            }

        }
    }

    fun getLabelIcon(): LabelIcon? {
        return if (useLabel()) {
            // A disabled label or an empty logo gives null, the same as when labels are off.
            repositoryLabel.labelData?.takeIf { it.isEnabled && it.logo.isNotEmpty() }?.let {
                LabelIcon(it.logo)
            }
        } else {
            null
        }
    }

    fun clearLabel() {
        clear()
        repositoryLabel.clear()
    }

    /**
     * A status of not found forces a new download even when a file is still present.
     */
    override fun shouldDownload(item: LabelIcon) =
        !isDownloaded(item) || getStatus(item) == ItemStatusCode.StatusNotFound

    /**
     * The full flag is ignored.
     */
    override fun isDownloaded(item: LabelIcon, full: Boolean) =
        fileUtil.isExist(path(item))

    override fun setStatus(item: LabelIcon, status: ItemStatusCode) {
        repositoryDownloads.setStatus(item, status)
    }

    override fun getStatus(item: LabelIcon) = repositoryDownloads.getStatus(item)

    override fun downloadURL(item: LabelIcon) = item.url

    private fun useLabel(): Boolean {
        return CacheConfig.data.useLabelData
    }

    /**
     * With an item, removes its final and part files and marks it not found; with null, recreates
     * the empty folder and drops every label download record.
     */
    private fun clear(item: LabelIcon? = null) {
        item?.let {
            fileUtil.remove(path(it))
            fileUtil.remove(pathToPart(it))
            setStatus(it, ItemStatusCode.StatusNotFound)
        } ?: run {
            fileUtil.remove(folder)
            fileUtil.mkDir(folder)
            repositoryDownloads.clearByType(ItemType.TypeLabel)
        }
    }

    /**
     * Failure removes any leftover files and marks the item not found.
     */
    private fun validate(item: LabelIcon): Boolean {
        return if (isDownloaded(item)) {
            setStatus(item, ItemStatusCode.StatusOK)
            true
        } else {
            clear(item)
            false
        }
    }

    inner class DownloadStatus : ItemDownloadStatus<LabelIcon> {
        override fun onDownloadCanceled(item: LabelIcon) = setStatus(item, ItemStatusCode.StatusNotFound)

        /**
         * The rename must come first, because validate checks only the final path.
         */
        override fun onDownloadFinished(item: LabelIcon): Boolean {
            fileUtil.rename(pathToPart(item), path(item))
            return validate(item)
        }

        override fun onDownloadProgress(item: LabelIcon, progress: Long) = Unit

        override fun onDownloadFailed(item: LabelIcon) = setStatus(item, ItemStatusCode.StatusNotFound)

        override suspend fun onDownloadDone(item: LabelIcon) {
            setStatus(item, ItemStatusCode.StatusOK)

            eventBus.sendInternalEvent(Events.MsgLabelDataDownloadDone)
        }

        override fun onDownloadStart(item: LabelIcon) = Unit
    }
}
