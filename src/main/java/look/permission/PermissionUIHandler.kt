package look.permission

import android.content.Context
import android.content.Intent

/**
 * Handles UI-related permission operations such as checking special access and building intents.
 */
interface PermissionUIHandler {
    /**
     * Returns the current state of the app permissions.
     */
    fun getCurrentPermissionState(context: Context): AppPermissions

    /**
     * These special access checks exist because such access is granted through an intent rather
     * than by system permission name.
     */
    fun hasSettingsPermission(context: Context): Boolean

    fun hasOverlayPermission(context: Context): Boolean

    fun hasNotificationPermission(context: Context): Boolean

    /**
     * Returns an intent that can request the given special access [type] from the user.
     */
    fun getSpecialAccessIntent(context: Context, type: PermissionSpecialAccess): Intent?
}
