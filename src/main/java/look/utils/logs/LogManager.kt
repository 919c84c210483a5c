/*
 * Zips the current and legacy log folders into one archive named after the current date and time,
 * uploads its bytes through the network API, then deletes the archive. deleteLogs stops the native
 * logger and then removes both log folders. Folder paths are read from the cache configuration on
 * every access.
 */
package look.utils.logs

import com.soywiz.klock.DateFormat

import kotlinx.coroutines.delay

import look.data.memorycache.CacheConfig
import look.network.NetworkManager
import look.utils.FileUtil
import look.utils.LogType
import look.utils.Logger
import look.utils.LoggerNative
import look.utils.ZipUtil
import look.utils.kodein
import look.utils.layout.SettingsManager

import org.kodein.di.erased.instance

private const val TAG = "LogManager"

class LogManager {

    private val format = DateFormat("YYYY-MM-dd_HH-mm-ss")

    /**
     * Getters recompute each path on every use, so they follow any change to the folder
     * configuration.
     */
    private val legacyFolder: String
        get() = "${CacheConfig.folderConfig().rootPath}/DTLogger"

    private val folder: String
        get() = CacheConfig.folderConfig().logsFolder

    private val zipFolder: String
        get() = CacheConfig.folderConfig().rootFolder

    private val fileUtil by kodein.instance<FileUtil>()
    private val zipUtil by kodein.instance<ZipUtil>()
    private val networkManager by kodein.instance<NetworkManager>()
    private val settingsManager by kodein.instance<SettingsManager>()

    suspend fun sendLogs() {
        val time = settingsManager.getCurrentDateTime().format(format)
        val archiveName = "$time.zip"
        val archiveFile =
            zipUtil.zipFolders(listOf(folder, legacyFolder), "$zipFolder/$archiveName", archiveName)
        // A failed zip is only logged and nothing is uploaded.
        if (archiveFile == null) {
            Logger.log(LogType.Debug, TAG, "sendLogs(): failed to zip")
            return
        }
        val bytes = fileUtil.getBytes(archiveFile) ?: return
        val result = networkManager.api.sendLogs(archiveName, bytes)
        if (result != null) {
            Logger.log(LogType.Debug, TAG, "sendLogs(): response = ${result.status}")
        } else {
            Logger.log(LogType.Debug, TAG, "sendLogs(): failed to send")
        }
        // Runs whether the upload returned a result or not.
        fileUtil.remove(archiveFile)
    }

    suspend fun deleteLogs() {
        LoggerNative.stop()
        // Gives the stopped native logger a one-second pause before its folders are removed.
        delay(1000)
        fileUtil.remove(folder)
        fileUtil.remove(legacyFolder)
    }

}
