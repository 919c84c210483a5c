/*
 * Android front end for LookLib. init creates the configured folders, gives the database provider
 * a SQLite driver factory, initialises LookLib with device info built from the Context, and then
 * runs Legacy.migrate. onResume and onPause run on a coroutine and touch LookLib and the optional
 * command receiver only when every permission is ready. The companion offers Java-callable helpers
 * for startup permissions and config validation.
 */
package look

import android.content.Context

import com.squareup.sqldelight.android.AndroidSqliteDriver

import look.data.database.ProviderDB
import look.data.database.Schema
import look.model.APP_TYPE
import look.model.AppConfigData
import look.permission.AppPermissions
import look.permission.PermManager
import look.permission.PermissionListener
import look.permission.PermissionSpecialAccess
import look.permission.SpecialAccessPermission
import look.repository.RepositoryDeviceInfo
import look.utils.AppConfigParser
import look.utils.CoroutineUtil
import look.utils.DeviceHelper
import look.utils.FileUtil
import look.utils.InternalCmdReceiver
import look.utils.RawConfigManager
import look.utils.UIEvent
import look.utils.kodein
import look.utils.layout.SettingsManager

import org.kodein.di.erased.instance

class LookLibAndroid {
    companion object {
        /**
         * File name passed to context.getDatabasePath, which gives the absolute path for the
         * SQLite driver.
         */
        const val DB_NAME = "lookKotlin.db"

        @JvmStatic
        fun getStartupPermissions(context: Context, appType: APP_TYPE): AppPermissions {
            return AppPermissions(
                PermManager.getSelfCheckPermissions(context),
                specialAccessOnStartup(appType)
            )
        }

        /**
         * The map holds one entry, all-files access, and its state comes from PermManager for this
         * app type.
         */
        private fun specialAccessOnStartup(appType: APP_TYPE): MutableMap<PermissionSpecialAccess, SpecialAccessPermission> {
            return mutableMapOf(
                Pair(PermissionSpecialAccess.MANAGE_APP_ALL_FILES_ACCESS, PermManager.getManageFSPermission(appType))
            )
        }

        @JvmStatic
        fun validateConfigurationData(data: AppConfigData) {
            // When no raw data is found at configPath, nothing is validated and the method returns
            // quietly. Otherwise RawConfigManager checks first and then AppConfigParser.
            val rawData = RawConfigManager.getRawData(data.folderConfig.configPath)
            if(rawData != null) {
                RawConfigManager.validate(rawData, data)
                AppConfigParser.validateConfigurationData(rawData, data)
            }
        }


    }
    private val lookLib = LookLib()
    /**
     * Stays null unless allowInternalCommands is set, so the ?. calls in onResume and onPause then
     * do nothing.
     */
    private var internalCmdReceiver: InternalCmdReceiver? = null
    val permissionManager = PermManager()
    private val providerDB: ProviderDB by kodein.instance()
    private val fileUtil: FileUtil by kodein.instance()
    private val repositoryDeviceInfo: RepositoryDeviceInfo by kodein.instance()
    private val coroutineHelper: CoroutineUtil by kodein.instance()
    
    fun init(context: Context, config: AppConfigData) {
        // Folders come first because LookLib.init points native logging at the logs folder.
        prepareFolders(config)
        // Only a factory lambda is handed over, and the AndroidSqliteDriver is built from Schema
        // at the path resolved for DB_NAME.
        providerDB.initDB {
            AndroidSqliteDriver(Schema, context, context.getDatabasePath(DB_NAME).absolutePath)
        }
        lookLib.init(DeviceHelper.info(context, config), config)
        if(config.allowInternalCommands) {
            internalCmdReceiver = InternalCmdReceiver()
        }
        Legacy.migrate(config.extendedPackage)
    }

    fun onResume(context: Context, callback: ILookCallbackAndroid) {
        // Runs on a coroutine, so the method returns before the permission check finishes.
        coroutineHelper.launch {
            val permissions = permissionManager.getPermissionsToRequest(context)
            when (permissions.isAllReady()) {
                true -> {
                    lookLib.onResume(callback)
                    internalCmdReceiver?.register(context)
                }
                else -> callback.onPermissionsRequired()
            }
        }
    }

    fun onPause(context: Context) {
        coroutineHelper.launch {
            val permissions = permissionManager.getPermissionsToRequest(context)
            // Pause uses the same check as resume, so LookLib is paused and the receiver
            // unregistered only when all permissions are ready.
            when (permissions.isAllReady()) {
                true -> {
                    lookLib.onPause()
                    internalCmdReceiver?.unregister(context)
                }
                false -> Unit
            }
        }
    }

    fun onEvent(event: UIEvent) {
        lookLib.onEvent(event)
    }

    fun getSettings(): SettingsManager {
        return lookLib.settings
    }
    fun getDeviceInfoJSON(): String {
        return repositoryDeviceInfo.getInfoJSON()
    }

    /**
     * Creates the eight configured folders, from the root down to the logs folder.
     */
    private fun prepareFolders(config: AppConfigData) {
        with(config.folderConfig) {
            fileUtil.mkDir(this.rootFolder)
            fileUtil.mkDir(this.contentFolder)
            fileUtil.mkDir(this.graphicFolder)
            fileUtil.mkDir(this.screenshotFolder)
            fileUtil.mkDir(this.labelFolder)
            fileUtil.mkDir(this.fontFolder)
            fileUtil.mkDir(this.upgradeFolder)
            fileUtil.mkDir(this.logsFolder)
        }
    }
    fun getPermissions(context: Context, permissionListener: PermissionListener) {
        // The permission list reaches the listener asynchronously, whether or not anything is
        // missing.
        coroutineHelper.launch {
            val permissions = permissionManager.getPermissionsToRequest(context)
            permissionListener.onPermissionsToRequest(permissions)
        }
    }
}
