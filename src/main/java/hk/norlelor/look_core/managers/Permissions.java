/*
 * Read-only view of which special accesses the app currently holds.
 */
package hk.norlelor.look_core.managers;

public interface Permissions {
    boolean hasSettingsPermission();

    boolean hasNotificationPermission();

    boolean hasOverlayPermission();
}
