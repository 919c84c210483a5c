/*
 * Reasons the UI can be paused, with NONE meaning none.
 */
package hk.norlelor.look_core.data;

public enum UI_PAUSE_REASON {
    NONE,
    SETTINGS,
    FOREIGN_APP,
    PERMISSIONS;
}
