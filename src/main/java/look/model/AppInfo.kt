/*
 * Serializable holder for an optional version string, which decodes as null when the input omits
 * it.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class AppInfo(
    val version: String? = null,
)
