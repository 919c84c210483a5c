/*
 * Handles upgrades of the app itself: it asks a server for the latest software version, decides
 * whether that version still needs downloading, checks the downloaded file, and announces it on
 * the event bus. checkSoftwareUpdate stores the server's answer in RepositorySoftware.
 * updateSoftware and getDownloadItem read that stored version and compare it with the running
 * version from CacheConfig. A download reports back through DownloadStatus, which renames the
 * partial file, validates it by size and MD5, and only then marks it OK and sends the event.
 * Per-item status is kept in RepositoryDownloads and read by shouldDownload.
 */
package look.utils.items

import java.util.concurrent.atomic.AtomicBoolean

import look.data.memorycache.CacheConfig
import look.model.APP_TYPE
import look.model.Events
import look.model.SoftwareVersion
import look.model.ui.PayloadFirmwareDownloaded
import look.network.NetworkManager
import look.repository.RepositoryDownloads
import look.repository.RepositorySoftware
import look.utils.EventBus
import look.utils.FileUtil
import look.utils.kodein
import look.utils.items.ItemStatusCode.StatusNotFound
import look.utils.items.ItemStatusCode.StatusOK
import look.utils.layout.StateHelper

import org.kodein.di.erased.instance

class SoftwareManager: ItemManager<SoftwareVersion> {
    private val eventBus : EventBus by kodein.instance()
    private val fileUtil : FileUtil by kodein.instance()
    private val networkManager : NetworkManager by kodein.instance()
    private val stateHelper : StateHelper by kodein.instance()
    private val repositorySoftware : RepositorySoftware by kodein.instance()
    private val repositoryDownloads : RepositoryDownloads by kodein.instance()
    override val folder : String
        get() = CacheConfig.folderConfig().upgradeFolder
    /**
     * Read from config on every access and compared against SoftwareVersion.version(), e.g.
     * running 120 versus server 121 means an upgrade is pending.
     */
    private val currentVersion : Int
        get() = CacheConfig.data.version.toInt()
    /**
     * Rebuilt on every access, so URLs always reflect the current config values.
     */
    private val urlBuilder: UrlBuilder
        get() = UrlBuilder(
            serverUrl = CacheConfig.data.serverUrl,
            appType = CacheConfig.data.appType.title,
            osType = CacheConfig.data.buildOsType.title,
            osBit = CacheConfig.data.buildOsBit.title,
            osArch = CacheConfig.data.buildOsArch.title
        )
    override val downloadStatus: ItemDownloadStatus<SoftwareVersion> = DownloadStatus()

    /**
     * Set while checkSoftwareUpdate is fetching, so a second call made during a fetch returns at
     * once instead of fetching again.
     */
    @Suppress("ObjectPropertyName")
    private val _inProgress = AtomicBoolean(false)

    inner class DownloadStatus : ItemDownloadStatus<SoftwareVersion> {
        override fun onDownloadFailed(item: SoftwareVersion) {
            setStatus(item, StatusNotFound)
        }

        override fun onDownloadStart(item: SoftwareVersion) {}
        override fun onDownloadProgress(item: SoftwareVersion, progress: Long) {}
        override fun onDownloadCanceled(item: SoftwareVersion) {
            setStatus(item, StatusNotFound)
        }

        // The file is moved from its partial path to its final path before validation. A false
        // result means validate has already deleted both files and set StatusNotFound.
        override fun onDownloadFinished(item: SoftwareVersion): Boolean {
            fileUtil.rename(pathToPart(item), path(item))
            return validate(item)
        }

        // Runs after a successful finish: marks the item OK and sends the event carrying the file
        // path.
        override suspend fun onDownloadDone(item: SoftwareVersion) {
            setStatus(item, StatusOK)
            notify(item)
        }
    }

    /**
     * When checks are not allowed, the stored version is dropped and the in-progress flag is
     * reset. A null server answer leaves the stored version unchanged. Otherwise the answer is
     * kept only if it is newer: with version 120 running, 121 is stored, while 120 clears the
     * repository.
     */
    suspend fun checkSoftwareUpdate() {
        if (!shouldCheckSoftware) {
            repositorySoftware.clear()
            _inProgress.set(false)
            return
        }
        if (_inProgress.get()) return
        _inProgress.set(true)
        val data = networkManager.api.getLatestSoftwareVersion(urlBuilder.infoURL())
        data?.let {
            if (it.version() > currentVersion)
                repositorySoftware.updateLatestSoftwareVersion(data)
            else repositorySoftware.clear()
        }
        _inProgress.set(false)
    }

    /**
     * With no stored version, or a stored version that is not newer, every file in the upgrade
     * folder is deleted. A newer version that is already fully on disk is announced again. A newer
     * version that is not yet downloaded is left alone here.
     */
    fun updateSoftware() {
        if (!shouldCheckSoftware) {
            repositorySoftware.clear()
            return
        }
        val software = repositorySoftware.latestSoftwareVersion ?: run {
            cleanUnused()
            return
        }
        if (software.version() > currentVersion) {
            if (isDownloaded(software)) notify(software)
        } else cleanUnused()
    }

    /**
     * Returns the stored version only when it is newer than the running one and not yet complete
     * on disk; otherwise returns null.
     */
    fun getDownloadItem() : SoftwareVersion? {
        val software = repositorySoftware.latestSoftwareVersion ?: return null
        return if (software.version() <= currentVersion || isDownloaded(software)) null
        else software
    }

    /**
     * All four conditions must hold: the state is initialized, there is no lack of funds, the
     * device is not blocked, and the app type is one that self-updates.
     */
    private val shouldCheckSoftware: Boolean
        get() {
            return (stateHelper.isInitialized()
                && !stateHelper.noMoney
                && !stateHelper.deviceBlocked
                && checkAppType())
        }

    /**
     * File names are appended directly to folder, so folder is expected to end with a path
     * separator.
     */
    private fun cleanUnused() {
        fileUtil.getListFileNames(folder).forEach {
            fileUtil.remove("$folder$it")
        }
    }

    private fun notify(software: SoftwareVersion) {
        eventBus.sendInternalEvent(Events.MsgFirmwareDownloadDone, PayloadFirmwareDownloaded(
            filePath = path(software)
        ))
    }

    private fun checkAppType(): Boolean =
        when (CacheConfig.data.appType) {
            APP_TYPE.LAUNCHER, APP_TYPE.DS_LAUNCHER, APP_TYPE.PHILIPS -> true
            else -> false
        }

    /**
     * A file that is present and the right size is still downloaded again if its recorded status
     * is StatusNotFound.
     */
    override fun shouldDownload(item: SoftwareVersion) = !isDownloaded(item) || getStatus(item) == StatusNotFound

    /**
     * The full flag does not change this check. A file counts as downloaded only if it exists and
     * its byte size equals item.fileSize.
     */
    override fun isDownloaded(item: SoftwareVersion, full: Boolean) =
        fileUtil.isExist(path(item)) &&
                fileUtil.size(path(item)) == item.fileSize

    override fun setStatus(item: SoftwareVersion, status: ItemStatusCode) =
        repositoryDownloads.setStatus(item, status)

    override fun getStatus(item: SoftwareVersion): ItemStatusCode = repositoryDownloads.getStatus(item)

    override fun downloadURL(item: SoftwareVersion) = urlBuilder.downloadURL()

    /**
     * With an item, only that version's final and partial files are removed and its status reset.
     * With no item, the whole folder is recreated empty and every software status is dropped.
     */
    private fun clear(item: SoftwareVersion? = null) {
        if (item != null) {
            fileUtil.remove(path(item))
            fileUtil.remove(pathToPart(item))
            setStatus(item, StatusNotFound)
        }
        else {
            fileUtil.remove(folder)
            fileUtil.mkDir(folder)
            repositoryDownloads.clearByType(ItemType.TypeSoftware)
        }
    }

    /**
     * The MD5 is compared with the version stored in RepositorySoftware, not with the item itself.
     * If nothing is stored, the comparison is against null and fails for any computed hash.
     */
    private fun validate(item: SoftwareVersion): Boolean {
        fun fail(): Boolean {
            clear(item)
            return false
        }

        if (!isDownloaded(item)) return fail()
        val md5 = fileUtil.getMD5(path(item))
        if (md5 != repositorySoftware.latestSoftwareVersion?.md5) return fail()
        setStatus(item, StatusOK)
        return true
    }

    /**
     * serverUrl is joined with no separator, so it must end with a slash. The info and download
     * URLs differ only by the "/info" segment.
     */
    class UrlBuilder(val serverUrl: String, val appType: String,
                     val osType: String, val osBit: String, val osArch: String) {
        fun infoURL(): String = "${serverUrl}devices/software/" +
                "$appType/info?osType=$osType&osBit=$osBit&osArch=$osArch"

        fun downloadURL(): String = "${serverUrl}devices/software/" +
                "$appType?osType=$osType&osBit=$osBit&osArch=$osArch"
    }
}
