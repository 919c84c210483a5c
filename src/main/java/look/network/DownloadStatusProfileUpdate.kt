/*
 * Serializable profile update reporting downloaded and failed items as optional raw JSON arrays,
 * plus storage and current content.
 */
package look.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
data class DownloadStatusProfileUpdate(
    val downloaded: JsonArray? = null,
    val failed: JsonArray? = null,
    val storage: DiskStatus,
    val currentContent: String
) : BaseProfileUpdate()
