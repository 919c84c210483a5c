/*
 * Holds the shared strings, numbers and flags used across the app: storage paths, log level names,
 * server URL parts, package names, intent keys and timing defaults. Most are literals; the
 * internal storage path and the composed URLs are built when the class loads.
 */
package hk.norlelor.look_core.config;

import android.os.Environment;

import hk.norlelor.look_core.data.WEB_LOG_LEVEL;

public class Constants {
    public static final String GO_EXTERNAL_STORAGE = "/mnt/external_sd/";
    /**
     * Read from Environment when the class loads, so unlike the literals it is not a compile-time
     * constant.
     */
    public static final String GO_INTERNAL_STORAGE = Environment.getExternalStorageDirectory().getPath();
    /**
     * Fallback web log level; ConfigHelper replaces it only when wv_log_level is enabled in the
     * config file.
     */
    public static final WEB_LOG_LEVEL DEFAULT_WEB_LOG_LEVEL = WEB_LOG_LEVEL.NONE;

    /**
     * ConfigHelper compares log levels against these two ignoring case and accepts no others from
     * the config file.
     */
    public static final String GO_LOG_DEBUG_LEVEL = "debug";
    public static final String GO_LOG_INFO_LEVEL = "info";
    public static final String DEBUG_BUILD = "debug";

    public static final String FLAVOR_PROD = "app_prod_";
    public static final String FLAVOR_TEST = "app_test_";
    /**
     * Kept as a string because ConfigHelper reads the port option with getStringValue.
     */
    public static final String LOCAL_WEB_SERVER_PORT = "4444";

    public static final String API_VERSION = "/api/v0/";
    public static final String SERVER_PRODUCTION = "api.player.example";
    public static final String SERVER_TEST = "staging.player.example";

    /**
     * Joined to the server URL by Utils.getServerSockerURL to derive the socket URL.
     */
    public static final String SOCKET_PORT = "8987";

    public static final String ORIENTATION_LANDSCAPE = "landscape";
    public static final String ORIENTATION_PORTRAIT = "portrait";

    public static final long STICKY_SERVICE_RESTART_DELAY = 3000;
    public static final String STICKY_SERVICE_WONT_WORK = "4.4.2";

    public static final String TV_SETTINGS = "com.android.tv.settings";

    public static final String FILE_PROVIDER = "hk.norlelor.look_core.fileprovider";

    public static final String LOOK_UPDATER_PKG = "hk.norlelor.lookupdater";
    /**
     * The service name is the updater package name with .UService appended.
     */
    public static final String LOOK_UPDATER_SERVICE = LOOK_UPDATER_PKG + ".UService";

    public static final String PHILIPS_UPDATE_ACTION = "php.intent.action.UPDATE_APK";
    public static final String PHILIPS_RESTART_ACTION = "php.intent.action.REBOOT";

    public static final String PHILIPS_TAG_ACTIVITY_NAME = "activityName";
    public static final String PHILIPS_TAG_FILEPATH = "filePath";
    public static final String PHILIPS_TAG_IS_ALLOW_DOWNGRADE = "isAllowDowngrade";
    public static final String PHILIPS_TAG_KEEP = "keep";
    public static final String PHILIPS_TAG_PACKAGE_NAME = "packageName";

    public static final String UPDATER_TAG_FILEPATH = "tag_file_path";
    public static final String UPDATER_TAG_PKG = "tag_package";
    public static final String UPDATER_TAG_ACTIVITY = "tag_activity";

    public static final String PROTOCOL = "https://";
    public static final String SCHEME_INTENT = "intent://";

    /**
     * Each base URL joins protocol, host and API path, so it ends with the version path and a
     * trailing slash.
     */
    public static final String SERVER_URL_PRODUCTION = PROTOCOL + SERVER_PRODUCTION + API_VERSION;
    public static final String SERVER_URL_TEST = PROTOCOL + SERVER_TEST + API_VERSION;

    /**
     * Transition defaults in milliseconds, which the component_transition_* config options can
     * override.
     */
    public static final long COMPONENT_TRANSITION_BELOW_MSEC = 600;
    public static final long COMPONENT_TRANSITION_ABOVE_MSEC = 200;

    /**
     * In seconds, so 240 is four minutes; the watchdog_timeout_sec option can override it.
     */
    public static final long WATCHDOG_TIMEOUT_SEC = 240;
    public static final String CFG_FILE_NAME = "cfg.json";

    public static final String WEB_PDF = ".pdf";

    public static final String WV_GOOGLE = "com.google.android.webview";
    public static final String WV_AOSP = "com.android.webview";
    public static final String XWALK_PKG = "org.xwalk.core";

    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    public static final String PERMISSION_APP_LIST_BUCKET = "permission_app_list_bucket";
    public static final String PERMISSION_APP_LIST_KEY = "permission_app_list_key";
}
