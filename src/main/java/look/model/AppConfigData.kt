/*
 * Holds the player app's settings as one mutable data class, and every field defaults to a
 * constant in its companion object. The @JvmField fields let Java code read and write them
 * directly, without getters or setters. Because it is a data class, equals, hashCode, toString and
 * copy cover every constructor field.
 */
package look.model

data class AppConfigData(

    /* Logging */
    @JvmField var webLogLevel: WebLogLevel = DEFAULT_WEB_LOG_LEVEL,
    @JvmField var allowInternalCommands: Boolean = ALLOW_INTERNAL_COMMANDS,

    /* Player */
    @JvmField var showContentTimer: Boolean = SHOW_CONTENT_TIMER,
    @JvmField var showExtMsgs: Boolean = SHOW_EXT_MSGS,
    @JvmField var showNetworkState: Boolean = SHOW_NETWORK_STATE,
    @JvmField var componentTransitionAboveMSec: Int = COMPONENT_TRANSITION_ABOVE_MSEC,
    @JvmField var componentTransitionBelowMSec: Int = COMPONENT_TRANSITION_BELOW_MSEC,
    @JvmField var useWatchDog: Boolean = USE_WATCHDOG,
    @JvmField var watchdogTimeoutSec: Long = WATCHDOG_TIMEOUT_SEC,
    @JvmField var useLocalNetworkCheck: Boolean = USE_LOCAL_NETWORK_CHECK,
    @JvmField var useLocalWebServer: Boolean = USE_LOCAL_WEB_SERVER,
    @JvmField var localWebServerPort: String = LOCAL_WEB_SERVER_PORT,

    /* Extension */
    @JvmField var extendedActivity: PageEnum = PageEnum.CORE,
    @JvmField var extendedPackage: String = PKG_NAME,
    @JvmField var userAgent: String = USER_AGENT,
    @JvmField var notificationIconID: Int = 0,
    @JvmField var productFlavor: String? = null,

    /* App Behavior */
    @JvmField var ignoreBackKey: Boolean = IGNORE_BACK_KEY,

    /* Web */
    @JvmField var webLayoutBackKeyNavigation: Boolean = WEB_LAYOUT_BACK_KEY_NAVIGATION,
    @JvmField var webClearCookie: Boolean = WEB_CLEAR_COOKIE,

    /* Video */
    @JvmField var videoSaveLastFrame: Boolean = VIDEO_SAVE_LAST_FRAME,
    @JvmField var videoPluginImpl: VideoPluginImplType = VIDEO_PLUGIN_IMPL,
    @JvmField var videoStreamImpl: VideoImplType = VIDEO_STREAM_IMPL,
    @JvmField var videoImpl: VideoImplType = VIDEO_IMPL,

    /* Tutorial */
    @JvmField var displayTutorial: Boolean = DISPLAY_APP_TUTORIAL,


    ) : ConfigData() {

    // Defaults for the constructor parameters. The Kotlin compiler inlines the const ones at each
    // use site, so changing one means rebuilding the code that uses it.
    companion object {
        /* Logging */
        val DEFAULT_WEB_LOG_LEVEL: WebLogLevel = WebLogLevel.NONE
        /**
         * Enum defaults nearby use plain val because const only accepts primitives and String.
         */
        const val ALLOW_INTERNAL_COMMANDS = false

        /* Player */
        const val SHOW_CONTENT_TIMER = false
        const val SHOW_EXT_MSGS = false
        const val SHOW_NETWORK_STATE = false
        const val COMPONENT_TRANSITION_ABOVE_MSEC = 200
        const val COMPONENT_TRANSITION_BELOW_MSEC = 600
        const val USE_WATCHDOG = true
        /**
         * 4 * 60 is folded at compile time to 240 seconds.
         */
        const val WATCHDOG_TIMEOUT_SEC: Long = 4 * 60

        const val USE_LOCAL_NETWORK_CHECK = true
        const val USE_LOCAL_WEB_SERVER = false
        /**
         * The port is kept as a String rather than an Int, so this file does no range check.
         */
        const val LOCAL_WEB_SERVER_PORT = "4444"

        /* Extension */
        const val PKG_NAME = "hk.norlelor.look_core"
        /**
         * The %s placeholder makes this a format template, and it must be filled by a format call
         * before use.
         */
        const val USER_AGENT = "%s LookPlayer/"

        /* App Behavior */
        const val IGNORE_BACK_KEY = false

        /* Web */
        const val WEB_LAYOUT_BACK_KEY_NAVIGATION = false
        const val WEB_CLEAR_COOKIE = false

        /* Video */
        const val VIDEO_SAVE_LAST_FRAME = true
        val VIDEO_PLUGIN_IMPL = VideoPluginImplType.WEB
        /**
         * Streamed video and other video have separate defaults: VIDEO_EXO here and VIDEO_SYSTEM
         * below.
         */
        val VIDEO_STREAM_IMPL = VideoImplType.VIDEO_EXO
        val VIDEO_IMPL = VideoImplType.VIDEO_SYSTEM

        /* Tutorial */
        const val DISPLAY_APP_TUTORIAL = true
    }

}
