/*
 * Describes a serializable, downloadable software build whose version string is its id and, with
 * its extension, its file name, e.g. "12.zip".
 */
package look.model

import kotlinx.serialization.Serializable
import look.utils.items.DownloadItem

@Serializable
data class SoftwareVersion(
    val version: String,
    val ext: String,
    val md5: String,
    val osBit: String,
    val osType: String,
    val fileSize: Long,
) :DownloadItem {
    /**
     * Throws NumberFormatException for a non-integer version such as "1.2".
     */
    fun version():Int = version.toInt()
    override fun id(): String ="$version"

    override fun fileName(): String ="$version.$ext"
}
