/*
 * Serializable total and free disk space sent inside a profile update.
 */
package look.network

import kotlinx.serialization.Serializable

@Serializable
data class DiskStatus(val total: Long, val free: Long)
