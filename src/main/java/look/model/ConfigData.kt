/*
 * Holds the app's mutable configuration, with each constructor parameter defaulting to a
 * companion-object constant, null or an empty string. @JvmField exposes every property as a plain
 * public field to Java, and all are var, so any can be overwritten after construction; the class
 * is open for subclassing. isLauncher and isMarket sort the current appType into launcher or
 * market groups.
 */
package look.model

open class ConfigData(
    @JvmField var appType: APP_TYPE = DEFAULT_APP_TYPE,
    @JvmField var version: String = "",
    @JvmField var serverUrl: String = DEFAULT_SERVER_URL,
    @JvmField var socketUrl: String = DEFAULT_SOCKET_URL,
    @JvmField var dbFile: String? = null,
    @JvmField var logLevel: LogLevel = DEFAULT_LOG_LEVEL,
    @JvmField var folderConfig: FolderConfig = FolderConfig(),
    @JvmField var buildOsType: OsType = DEFAULT_OS_TYPE,
    @JvmField var buildOsBit: OsBit = DEFAULT_OS_BIT,
    @JvmField var buildOsArch: OsArch = DEFAULT_OS_ARCH,
    @JvmField var useLabelData: Boolean = USE_LABEL_DATA,
    @JvmField var wlDomainName: String? = null,
    @JvmField var reservedDiskSpaceForFWUpdate: Long = DEFAULT_RESERVED_DISK_SPACE_FOR_FW_UPDATE,
) {
    /**
     * True for the three launcher-group app types matched below and false otherwise; this set and
     * isMarket's share no type, so the two never both return true.
     */
    fun isLauncher(): Boolean {
        return when (appType) {
            APP_TYPE.LAUNCHER,
            APP_TYPE.DS_LAUNCHER,
            APP_TYPE.PHILIPS -> true

            else -> false
        }
    }

    fun isMarket(): Boolean {
        return when (appType) {
            APP_TYPE.MARKET,
            APP_TYPE.DS_MARKET -> true

            else -> false
        }
    }


    companion object {
        const val DEFAULT_SERVER_URL = "https://api.vendor.example/api/v0/"
        const val DEFAULT_SOCKET_URL = "api.vendor.example:8987"
        val DEFAULT_APP_TYPE = APP_TYPE.LAUNCHER
        val DEFAULT_LOG_LEVEL = LogLevel.INFO
        val DEFAULT_OS_TYPE = OsType.Android
        val DEFAULT_OS_BIT = OsBit.Bit64
        val DEFAULT_OS_ARCH = OsArch.X86
        const val DEFAULT_RESERVED_DISK_SPACE_FOR_FW_UPDATE: Long = 0L
        const val USE_LABEL_DATA = false
    }
}
