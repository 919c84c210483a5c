/*
 * Holds one content item as a serializable value that doubles as a DownloadItem keyed by
 * contentId, with isCycle and isScript classifying it by its ContentType.
 */
package look.model

import kotlinx.serialization.Serializable
import look.model.raw.ContentDependency
import look.utils.items.DownloadItem

/**
 * Properties without defaults (contentId, type, blocked, lifetime, rule) must always be passed on
 * construction.
 */
@Serializable
data class ContentData(
    val contentId: String,
    val duration: Long = 0,
    val title: String = "",
    val type: ContentType,
    val contentPosition: Long = 0,
    val fileSize: Long = 0,
    val blocked: Boolean,
    val lifetime: DateTimeInterval?,
    val rule: ContentRule?,
    val socialPluginType: SocialPluginType? = null,
    val config: String? = null,
    val url: String? = null,
    val webhook: WebhookData = WebhookData(),
    val contentTag: String = "",
    val scriptTag: String = "",
    val dependentContentTag: String = "",
    val dependentContent: List<ContentDependency>? = null
) : DownloadItem {

    override fun id(): String = contentId

    /**
     * Joining the type title and id means a type titled "Image" with id "42" gives "Image_42", so
     * equal ids of different types get distinct names.
     */
    override fun fileName(): String = buildString {
        append(type.title)
        append("_")
        append(id())
    }

    fun isCycle(): Boolean {
        return type == ContentType.Cycle
    }

    fun isScript(): Boolean {
        return type == ContentType.Script
    }
}
