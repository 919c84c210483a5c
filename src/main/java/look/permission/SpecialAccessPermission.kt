/*
 * Serializable permission entry pairing a PermissionSpecialAccess with supported and enabled
 * flags, both false unless given.
 */
package look.permission

import kotlinx.serialization.Serializable

@Serializable
data class SpecialAccessPermission(
    val permission: PermissionSpecialAccess,
    val supported: Boolean = false,
    val enabled: Boolean = false,
) : Permission()
