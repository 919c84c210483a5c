package look.permission

import kotlinx.serialization.Serializable

/** Allowance associated with a package with provided [packageName] and [version] */
@Serializable
data class SpecialPermissionsAllowance(val packageName: String,
                                       val version: String,
                                       val show: Boolean = true)
