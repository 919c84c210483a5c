/*
 * States the app's UI can be in, starting from undefined.
 */
package hk.norlelor.look_core;

public enum UI_STATE {
    ST_UNDEFINED,
    ST_PERMISSION,
    ST_ACTIVATION,
    ST_CONTENT,
    ST_SLEEP,
    ST_BLOCKED;
}
