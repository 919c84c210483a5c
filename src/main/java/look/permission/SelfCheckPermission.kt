/*
 * Serializable permission entry pairing a PermissionSelfCheck with supported and enabled flags,
 * both false unless given.
 */
package look.permission

import kotlinx.serialization.Serializable

@Serializable
data class SelfCheckPermission(
    val permission: PermissionSelfCheck,
    val supported: Boolean = false,
    val enabled: Boolean = false,
) : Permission()
