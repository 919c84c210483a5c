package look.permission

import kotlinx.serialization.Serializable

/**
 * A permission the app checks: one that it asks for at run time, or a special access the user grants in settings.
 */
@Serializable
sealed class Permission
