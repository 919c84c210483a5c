/*
 * Serializable screenshot record that derives its JPEG file name and path, and flags captures made
 * from a schedule item.
 */
package look.utils.screenshot

import kotlinx.serialization.Serializable

@Serializable
data class ScreenshotData(
    val localId: String,
    val folder: String,
    val actualTime: String,
    var serverId: String? = null,
    val plannedItem: ScreenshotScheduleItem? = null
) {
    /**
     * The folder is joined directly to the file name, so it needs its own trailing separator.
     */
    fun path() = "${folder}${localId}.jpg"

    fun fName() = "${localId}.jpg"

    fun isPlanned() = plannedItem != null
}
