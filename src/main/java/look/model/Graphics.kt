/*
 * Serializable download item whose id comes from graphicId and whose file name prefixes that id.
 */
package look.model

import kotlinx.serialization.Serializable
import look.utils.items.DownloadItem

@Serializable
data class Graphics(
    val graphicId: String? = null,
    val fileSize: Long
) : DownloadItem {
    override fun id() = graphicId ?: ""
    override fun fileName() = "graphics_${id()}"
}
