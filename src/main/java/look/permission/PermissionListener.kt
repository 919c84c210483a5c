package look.permission

/**
 * A fun interface, so a Kotlin lambda can serve as the listener.
 */
fun interface PermissionListener {

    /**
     * Called whenever a new set of permissions should be requested from the user.
     */
    fun onPermissionsToRequest(permissions: AppPermissions)
}
