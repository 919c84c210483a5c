package hk.norlelor.look_core.data;

/**
 * Where the web views' console goes: nowhere, to the console, or to a file.
 */
public enum WEB_LOG_LEVEL {
    NONE,
    CONSOLE,
    FILE
}
