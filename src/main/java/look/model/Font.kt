/*
 * Serializable font variant that gives a download item its key and file name.
 */
package look.model

import kotlinx.serialization.Serializable
import look.utils.items.DownloadItem

@Serializable
data class Font(
    val fontId: String,
    val fontTitle: String?,
    val variantId: String,
    val variantTitle: String?
) : DownloadItem {
    override fun id(): String {
        return fontId + "_" + variantId
    }

    /**
     * Titles win over ids when present, so null titles with ids a and b give a_b, the same as
     * id().
     */
    override fun fileName(): String {
        return (fontTitle ?: fontId) + "_" + (variantTitle ?: variantId)
    }
}
