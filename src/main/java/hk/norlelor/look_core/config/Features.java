/*
 * Compile-time feature switches; ConfigHelper uses some as defaults that the config file can
 * override, and as static final literals they are inlined where they are used.
 */
package hk.norlelor.look_core.config;

public class Features {
    public static final boolean ALLOW_SETTINGS = false;
    public static final boolean ALLOW_INTERNAL_COMMANDS = false;

    public static final boolean SHOW_CONTENT_TIMER = false;
    public static final boolean SHOW_NETWORK_STATE = false;
    public static final boolean SHOW_EXT_MSGS = false;

    public static final boolean IGNORE_BACK_KEY = false;
    public static final boolean USE_LOCAL_NETWORK_CHECK = true;
    public static final boolean FEATURE_CLEAR_WEBVIEW_COOKIE = false;
    public static final boolean LAYOUT_BACK_KEY_NAVIGATION_WEB = false;
    public static final boolean USE_LOCAL_WEB_SERVER = true;
    public static final boolean USE_WATCHDOG = true;
    public static final boolean USE_XWALK = true;
}
