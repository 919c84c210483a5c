package look.permission

/**
 * Special access permissions, i.e. those which require an intent.
 * See [PermissionUIHandler.getSpecialAccessIntent].
 */
@Suppress("MagicNumber")
enum class PermissionSpecialAccess {
    /**
     * These carry no system name; each is granted through an intent.
     */
    MANAGE_WRITE_SETTINGS,
    NOTIFICATION_POLICY_ACCESS,
    MANAGE_OVERLAY_PERMISSION,
    MANAGE_APP_ALL_FILES_ACCESS,
    ENERGY_OPTIMIZATION,
}
