/*
 * Acts as a single entry point for content queries and actions. Readiness, source lookups, item
 * containment and listener registration go to the static ContentComposite. Statistics,
 * current-content updates, webhooks and failures go to a ContentManager taken from kodein. A
 * listener added with startListeningContentChanges stays registered until it is passed to
 * stopListeningContentChanges.
 */
package look.utils.layout.content

import kotlin.reflect.KClass
import look.model.ContentData
import look.model.Font
import look.model.Graphics
import look.model.WebhookType
import look.utils.composite.CompositeListener
import look.utils.composite.ContentComposite
import look.utils.items.ContentManager
import look.utils.items.DownloadItem
import look.utils.kodein
import org.kodein.di.erased.instance

class ContentMediator {

    /**
     * Resolved from the kodein container on first access, not at construction.
     */
    private val contentManager: ContentManager by kodein.instance()

    fun startListeningContentChanges(listener: CompositeListener) {
        ContentComposite.addListener(listener)
    }

    fun stopListeningContentChanges(listener: CompositeListener) {
        ContentComposite.removeListener(listener)
    }

    /**
     * A null id short-circuits to false without asking the composite.
     */
    fun isContentReady(contentId: String?) = contentId?.let { ContentComposite.isReady(contentId) } ?: false

    /**
     * Same check, but passes true to the composite; Source uses this for its rotation readiness
     * checks.
     */
    fun isContentReadyForRotation(contentId: String?) = contentId?.let {  ContentComposite.isReady(contentId, true) } ?: false

    fun getSourceContent(id: String) = ContentComposite.getSourceContent(id)

    /**
     * Matches the exact KClass by equality, so any DownloadItem type other than the three listed
     * returns false.
     */
    fun <T: DownloadItem>containsItem(contentData: ContentData, itemId: String, itemType: KClass<T>): Boolean {
        return when (itemType) {
            ContentData::class -> ContentComposite.containsContentItem(contentData, itemId)
            Graphics::class -> ContentComposite.containsGraphicItem(contentData, itemId)
            Font::class -> ContentComposite.containsFontItem(contentData, itemId)
            else -> false
        }
    }

    fun updateStatistic(content: ContentData) = contentManager.updateStatistic(content)

    fun updateCurrentContent(content: ContentData?) = contentManager.updateCurrentContent(content)

    fun processWebhook(content: ContentData, type: WebhookType) = contentManager.processWebhook(content, type)

    fun contentFailed(content: ContentData) = contentManager.contentFailed(content)

}
