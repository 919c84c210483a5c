/*
 * Sets up a shared library entry point and forwards lifecycle and UI calls to it, using
 * repositories, a core and handlers obtained from the kodein container. init must run before the
 * other calls. It starts native logging and then Logger, pushes the config into RepositoryConfig,
 * initialises the auth, device and model repositories, checks the stored app version, and finally
 * starts LibCore. After that, onResume, onPause and onEvent pass straight through to LibCore and
 * UIEventHandler.
 */
package look

import look.data.memorycache.CacheConfig
import look.model.AppInfo
import look.model.ConfigData
import look.model.DeviceInfo
import look.model.LogLevel
import look.repository.RepositoryAppInfo
import look.repository.RepositoryAuthData
import look.repository.RepositoryConfig
import look.repository.RepositoryDeviceInfo
import look.repository.RepositoryModel
import look.utils.LibCore
import look.utils.Logger
import look.utils.LoggerNative
import look.utils.UIEvent
import look.utils.UIEventHandler
import look.utils.allTypesDebug
import look.utils.allTypesRelease
import look.utils.kodein
import look.utils.layout.SettingsManager

import org.kodein.di.erased.instance

class LookLib : ILookLib {
    /**
     * Each dependency is a delegated property resolved from kodein, so the container must be able
     * to provide it by the time the property is first read.
     */
    private val repositoryConfig: RepositoryConfig by kodein.instance()
    private val repositoryAuthData: RepositoryAuthData by kodein.instance()
    private val repositoryDeviceInfo: RepositoryDeviceInfo by kodein.instance()
    private val repositoryModel: RepositoryModel by kodein.instance()
    private val repositoryAppInfo: RepositoryAppInfo by kodein.instance()
    private val libCore: LibCore by kodein.instance()
    private val uiEventHandler: UIEventHandler by kodein.instance()
    private val settingsMgr: SettingsManager by kodein.instance()
    
    override fun init(info: DeviceInfo, config: ConfigData) {
        // Native logging is pointed at the logs folder before Logger.init, so both loggers are
        // ready before any repository runs.
        LoggerNative.init(config.folderConfig.logsFolder)
        // Debug level adds the Debug lines and a copy of each line on the console.
        val debug = config.logLevel == LogLevel.DEBUG
        Logger.init(logFile = true, logConsole = debug, types = if (debug) allTypesDebug else allTypesRelease)
        repositoryConfig.updateData(config)
        repositoryAuthData.init()
        repositoryDeviceInfo.init(info)
        repositoryModel.init()
        // Tags are reset when no app info is stored or the stored version differs from the configured one
        val appInfo = repositoryAppInfo.getInfo()
        if (appInfo == null) {
            repositoryModel.resetTags()
        }
        else if(appInfo.version != CacheConfig.config?.version) {
            repositoryModel.resetTags()
        }
        // The current version is stored after the check, so a later init with the same version
        // keeps the tags. For example, stored "2" and configured "3" resets the tags and then
        // saves "3".
        repositoryAppInfo.saveInfo(AppInfo(CacheConfig.config?.version))
        // The core starts last, after every repository has been initialised.
        libCore.init()
    }

    override fun onResume(callback: ILookCallback) {
        libCore.resume(callback)
    }

    override fun onPause() {
        libCore.pause()
    }

    override fun onEvent(event: UIEvent) {
        uiEventHandler.onEvent(event)
    }

    override val settings: SettingsManager
        get() = settingsMgr
}
