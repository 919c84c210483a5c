/*
 * Serializable download item for a label logo, fetched by url, whose id and file name are fixed.
 */
package look.model

import kotlinx.serialization.Serializable
import look.utils.items.DownloadItem

@Serializable
data class LabelIcon(val url: String = "") : DownloadItem {
    override fun id(): String = "label_logo"
    override fun fileName(): String = "label_logo"

    /**
     * Only delegates to the DownloadItem default.
     */
    override fun fileNamePart(): String {
        return super.fileNamePart()
    }
}
