/*
 * Builds the process-wide ConfigData once, layering a JSON config file over build defaults. init()
 * takes its defaults from the ExtensionData supplied by CoreApplication and from the Features and
 * Constants tables, then reads the file at Utils.getCfgFilePath. Each key is read through one of
 * the get*Value helpers, which fall back to the current default whenever the option is missing,
 * disabled or unreadable. The merged values are copied into a new ConfigData kept in a static
 * field, which getConfig() returns. init() must run first, because getConfig() returns null until
 * then, and once the data exists later init() calls leave it untouched.
 */
package hk.norlelor.look_core.config;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.data.APP_TYPE;
import hk.norlelor.look_core.data.WEB_LOG_LEVEL;
import hk.norlelor.look_core.utils.TLog;
import hk.norlelor.look_core.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHelper {
    private static final String TAG = ConfigHelper.class.getSimpleName();

    /**
     * Top-level keys of the config JSON; each key maps to an option object, not to a bare value.
     */
    private static final String TAG_APP_TYPE = "app_type";
    private static final String TAG_SERVER_URL = "server_url";
    private static final String TAG_SOCKET_URL = "socket_url";
    private static final String TAG_LOG_LEVEL = "log_level";
    private static final String TAG_WV_LOG_LEVEL = "wv_log_level";

    private static final String TAG_USE_LOCAL_WEB_SERVER = "use_local_web_server";
    private static final String TAG_ALLOW_SETTINGS = "allow_settings";
    private static final String TAG_ALLOW_INERNAL_COMMANDS = "allow_internal_commands";
    private static final String TAG_SHOW_CONTENT_TIMER = "show_content_timer";
    private static final String TAG_SHOW_EXT_MSGS = "show_msgs_info";
    private static final String TAG_SHOW_NETWORK_STATE = "show_network_state";
    private static final String TAG_LOCAL_WEB_SERVER_PORT = "local_web_server_port";
    private static final String TAG_COMPONENT_TRANSITION_ABOVE_MSE = "component_transition_above_msec";
    private static final String TAG_COMPONENT_TRANSITION_BELOW_MSEC = "component_transition_below_msec";
    private static final String TAG_USE_WATCHDOG = "use_watchdog";
    private static final String TAG_WATCHDOG_TIMEOUT_SEC = "watchdog_timeout_sec";
    private static final String TAG_USE_XWALK = "use_xwalk";

    private static final String TAG_VIDEO_IMPL = "video_impl";
    private static final String TAG_VIDEO_STREAM_IMPL = "video_stream_impl";
    private static final String TAG_VIDEO_PLUGIN_IMPL = "video_plugin_impl";

    /**
     * Fields of every option object: the enabled flag decides whether value is used at all.
     */
    private static final String TAG_OPT_ENABLED = "enabled";
    private static final String TAG_OPT_VALUE = "value";

    public static boolean SUPPORT_XWALK = false;

    /**
     * Assigned only by init; null means init has not yet completed.
     */
    private static ConfigData mData;

    public static void init() {
        // This null check turns repeated calls into no-ops, so the file is read and parsed at most
        // once after success.
        if (mData == null) {
            ExtensionData extensionData = CoreApplication.getExtensionData();

            String defBaseUrl = extensionData.mServerUrl;

            String defSocketUrl = extensionData.mSocketUrl;
            // The default log level depends on the product flavor; the file may replace it only
            // with debug or info.
            String defLogLevel = Utils.getLogLevel(extensionData.mProductFlavor);
            WEB_LOG_LEVEL defWLogLevel = Constants.DEFAULT_WEB_LOG_LEVEL;

            boolean defUseLocalWebServer = Features.USE_LOCAL_WEB_SERVER;
            boolean defAllowSettings = Features.ALLOW_SETTINGS;
            boolean defAllowInternalCommands = Features.ALLOW_INTERNAL_COMMANDS;

            boolean defShowContentTimer = Features.SHOW_CONTENT_TIMER;
            boolean defShowExtMsgs = Features.SHOW_EXT_MSGS;
            boolean defShowNetworkState = Features.SHOW_NETWORK_STATE;

            String defLocalWebSocketPort = Constants.LOCAL_WEB_SERVER_PORT;
            long defTransitionAboveMSec = Constants.COMPONENT_TRANSITION_ABOVE_MSEC;
            long defTransitionBelowMSec = Constants.COMPONENT_TRANSITION_BELOW_MSEC;

            boolean defUseWatchdog = Features.USE_WATCHDOG;
            long defWatchdogTimeoutSec = Constants.WATCHDOG_TIMEOUT_SEC;

            boolean defUseXWalk = Features.USE_XWALK;

            // Video implementation defaults are fixed here rather than taken from Features or
            // Constants.
            VIDEO_IMPL_TYPE defVideoImpl  = VIDEO_IMPL_TYPE.VIDEO_SYSTEM;
            VIDEO_IMPL_TYPE defVideoStreamImpl = VIDEO_IMPL_TYPE.VIDEO_EXO;
            VIDEO_PLUGIN_IMPL_TYPE defVideoPluginImpl = VIDEO_PLUGIN_IMPL_TYPE.VIDEO_EXO;

            APP_TYPE appType = extensionData.mAppType;

            String filePath = Utils.getCfgFilePath(extensionData);

            // Null when the file is missing or cannot be read, in which case every default above
            // is used unchanged.
            String configText = readConfig(filePath);
            if (configText != null) {
                try {
                    // Text that is not a JSON object throws here and skips the whole block,
                    // keeping all defaults; the helpers catch their own errors, so one bad option
                    // only falls back for that option.
                    JSONObject configObj = new JSONObject(configText);

                    // The app type round-trips through its title: the default becomes a string for
                    // the helper, then APP_TYPE.get maps the result back.
                    appType = APP_TYPE.get(getStringValue(configObj, TAG_APP_TYPE, appType.getTitle()));
                    String baseUrl = getStringValue(configObj, TAG_SERVER_URL, defBaseUrl);
                    // The socket URL's fallback is derived from the baseUrl just read, so a file
                    // that sets only server_url gets a socket URL on the new host with SOCKET_PORT
                    // 8987, not the build's default socket URL.
                    String socketUrl = getStringValue(configObj, TAG_SOCKET_URL, Utils.getServerSockerURL(baseUrl, Constants.SOCKET_PORT));
                    String logLevel = getStringValue(configObj, TAG_LOG_LEVEL, defLogLevel);

                    // Only "debug" and "info" are accepted as log levels
                    if (Constants.GO_LOG_DEBUG_LEVEL.equalsIgnoreCase(logLevel) || Constants.GO_LOG_INFO_LEVEL.equalsIgnoreCase(logLevel))
                        defLogLevel = logLevel;

                    // Unlike the log level, both URLs are taken as given, with no check on their
                    // form.
                    defBaseUrl = baseUrl;
                    defSocketUrl = socketUrl;

                    String wv_log_level = getStringValue(configObj, TAG_WV_LOG_LEVEL, defWLogLevel.getLevel());
                    defWLogLevel = WEB_LOG_LEVEL.get(wv_log_level);

                    defLocalWebSocketPort = getStringValue(configObj, TAG_LOCAL_WEB_SERVER_PORT, defLocalWebSocketPort);
                    defUseLocalWebServer = getBoolValue(configObj, TAG_USE_LOCAL_WEB_SERVER, defUseLocalWebServer);

                    defAllowSettings = getBoolValue(configObj, TAG_ALLOW_SETTINGS, defAllowSettings);
                    defAllowInternalCommands = getBoolValue(configObj, TAG_ALLOW_INERNAL_COMMANDS, defAllowInternalCommands);

                    defShowContentTimer = getBoolValue(configObj, TAG_SHOW_CONTENT_TIMER, defShowContentTimer);
                    defShowExtMsgs = getBoolValue(configObj, TAG_SHOW_EXT_MSGS, defShowExtMsgs);
                    defShowNetworkState = getBoolValue(configObj, TAG_SHOW_NETWORK_STATE, defShowNetworkState);

                    defTransitionAboveMSec = getLongValue(configObj, TAG_COMPONENT_TRANSITION_ABOVE_MSE, defTransitionAboveMSec);
                    defTransitionBelowMSec = getLongValue(configObj, TAG_COMPONENT_TRANSITION_BELOW_MSEC, defTransitionBelowMSec);

                    defUseWatchdog = getBoolValue(configObj, TAG_USE_WATCHDOG, defUseWatchdog);
                    defWatchdogTimeoutSec = getLongValue(configObj, TAG_WATCHDOG_TIMEOUT_SEC, defWatchdogTimeoutSec);

                    defUseXWalk = getBoolValue(configObj, TAG_USE_XWALK, defUseXWalk);

                    // The current default is passed both to the helper and to get, so a missing
                    // option or an unmatched implementation string can fall back to that same
                    // default.
                    defVideoImpl = VIDEO_IMPL_TYPE.get(getStringValue(configObj, TAG_VIDEO_IMPL, defVideoImpl.getImpl()), defVideoImpl);
                    defVideoStreamImpl = VIDEO_IMPL_TYPE.get(getStringValue(configObj, TAG_VIDEO_STREAM_IMPL, defVideoStreamImpl.getImpl()), defVideoStreamImpl);
                    defVideoPluginImpl = VIDEO_PLUGIN_IMPL_TYPE.get(getStringValue(configObj, TAG_VIDEO_PLUGIN_IMPL, defVideoPluginImpl.getImpl()), defVideoPluginImpl);
                } catch (JSONException ignored) {
                }
            }

            String userAgent = extensionData.mUserAgent;
            // The user agent is used as a format template with a %s slot; a value without one gets
            // "%s " prepended, e.g. "Foo/1.0" becomes "%s Foo/1.0".
            if (!userAgent.contains("%s"))
                userAgent = "%s " + userAgent;

            // Activity, package, folder, notification icon and label settings have no file options
            // and are copied straight from ExtensionData.
            mData = new ConfigData(extensionData.mProductFlavor, extensionData.mBuildType);
            mData.mAppType = appType;
            mData.mExtendedActivity = extensionData.mExtendedActivity;

            mData.mExtendedPackage = extensionData.mExtendedPackage;
            mData.mUserAgent = userAgent;
            mData.mAppFolderName = extensionData.mAppFolderName;

            mData.mServerUrl = defBaseUrl;
            mData.mSocketUrl = defSocketUrl;
            mData.mLogLevel = defLogLevel;
            mData.mWebLogLevel = defWLogLevel;

            mData.mUseLocalWebServer = defUseLocalWebServer;
            mData.mAllowSettings = defAllowSettings;
            mData.mAllowInternalCommands = defAllowInternalCommands;

            mData.mNotificationIconID = extensionData.mNotificationIconID;
            mData.mUseLabelData = extensionData.mUseLabelData;

            mData.mShowContentTimer = defShowContentTimer;
            mData.mShowExtMsgs = defShowExtMsgs;
            mData.mShowNetworkState = defShowNetworkState;

            mData.mLocalWebServerPort = defLocalWebSocketPort;
            mData.mComponentTransitionAboveMSec = defTransitionAboveMSec;
            mData.mComponentTransitionBelowMSec = defTransitionBelowMSec;

            mData.mUseWatchDog = defUseWatchdog;
            mData.mWatchdogTimeoutSec = defWatchdogTimeoutSec;
            mData.mUseXWalk = defUseXWalk;

            mData.mVideoImplType = defVideoImpl;
            mData.mVideoStreamImplType = defVideoStreamImpl;
            mData.mVideoPluginImplType = defVideoPluginImpl;
        }
    }

    /**
     * Returns null until init has run.
     */
    public static ConfigData getConfig() {
        return mData;
    }

    // Options are stored as {"enabled": bool, "value": ...}; disabled or missing options yield the default
    private static String getStringValue(JSONObject jsonObject, String key, String def) {
        try {
            JSONObject valueObj = jsonObject.getJSONObject(key);
            if (valueObj.getBoolean(TAG_OPT_ENABLED)) {
                String value = valueObj.getString(TAG_OPT_VALUE);

                // An empty value counts as unset and yields def, so an enabled option cannot blank
                // out a string setting.
                if (!Utils.isEmpty(value))
                    return value;
            }
        } catch (JSONException ignored) {
        }
        return def;
    }

    /**
     * Follows the same rules as getStringValue: a missing key, a non-object entry, a false or
     * absent enabled flag, or a value the library cannot read as a boolean all return def.
     */
    private static boolean getBoolValue(JSONObject jsonObject, String key, boolean def) {
        try {
            JSONObject valueObj = jsonObject.getJSONObject(key);
            if (valueObj.getBoolean(TAG_OPT_ENABLED))
                return valueObj.getBoolean(TAG_OPT_VALUE);
        } catch (JSONException ignored) {
        }
        return def;
    }

    /**
     * Integer form of the same lookup; any JSON error returns def.
     */
    private static int getIntValue(JSONObject jsonObject, String key, int def) {
        try {
            JSONObject valueObj = jsonObject.getJSONObject(key);
            if (valueObj.getBoolean(TAG_OPT_ENABLED))
                return valueObj.getInt(TAG_OPT_VALUE);
        } catch (JSONException ignored) {
        }
        return def;
    }

    /**
     * Long form, used for the millisecond and second durations; a missing or non-numeric value
     * returns def.
     */
    private static long getLongValue(JSONObject jsonObject, String key, long def) {
        try {
            JSONObject valueObj = jsonObject.getJSONObject(key);
            if (valueObj.getBoolean(TAG_OPT_ENABLED))
                return valueObj.getLong(TAG_OPT_VALUE);
        } catch (JSONException ignored) {
        }
        return def;
    }

    /**
     * Returns the whole file as one string, or null when the file is absent or a read fails.
     */
    private static String readConfig(String filePath) {
        FileInputStream inputStream = null;
        String cfgData = null;

        try {
            File cfgFile = new File(filePath);
            inputStream = new FileInputStream(cfgFile);

            // Decodes the bytes with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);

            StringBuilder inputString = new StringBuilder();
            String line;
            // Lines are joined with their line breaks removed, which JSON parsing tolerates
            // because breaks are only whitespace between tokens.
            while ((line = reader.readLine()) != null)
                inputString.append(line);

            cfgData = inputString.toString();
        } catch (FileNotFoundException fex) {
            // A missing file is the normal case with no overrides, so it is logged only at debug
            // level.
            TLog.d(TAG, "File not found: " + filePath);
        } catch (IOException ioe) {
            TLog.e(TAG, "Can not readConfig file: " + filePath, ioe);
        } finally {
            // Closing the underlying FileInputStream releases the file the readers were built on;
            // a failure while closing is ignored because the text has already been collected.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ioe) {
            }
        }

        return cfgData;
    }
}
