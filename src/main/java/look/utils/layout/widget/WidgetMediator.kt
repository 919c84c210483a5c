/*
 * Links widget providers to the cache model and to ContentComposite. Subscriptions go to
 * ContentComposite's listener registry. Readiness and item membership are decided by resolving a
 * widget's items through the cache model.
 */
package look.utils.layout.widget

import look.data.memorycache.CacheModel
import look.model.BaseWidget
import look.model.ContentData
import look.model.Font
import look.model.Graphics
import look.model.util.hasFont
import look.model.util.hasGraphic
import look.model.util.items
import look.utils.composite.CompositeListener
import look.utils.composite.ContentComposite
import look.utils.kodein
import look.utils.items.DownloadItem
import kotlin.reflect.KClass
import org.kodein.di.erased.instance

class WidgetMediator {
    private val cacheModel: CacheModel by kodein.instance<CacheModel>()

    fun startListeningWidgetChanges(listener: CompositeListener) {
        ContentComposite.addListener(listener)
    }

    fun stopListeningWidgetChanges(listener: CompositeListener) {
        ContentComposite.removeListener(listener)
    }

    /**
     * all returns true on an empty sequence, so a widget with no items counts as ready.
     */
    fun isWidgetReady(widgetData: BaseWidget): Boolean =
            widgetData
                    .items(cacheModel)
                    .all {
                        ContentComposite.isItemReady(it)
                    }

    /**
     * Returns null when the id, including a null id, has no entry in the cached widgets map.
     */
    fun getWidgetData(widgetId: String?): BaseWidget? = cacheModel.widgets[widgetId]

    fun <T : DownloadItem> containsItem(widgetData: BaseWidget, itemId: String, itemType: KClass<T>): Boolean {
        // Dispatches on exact KClass equality, so any type other than these three returns false.
        when (itemType) {
            // Keeps only ContentData items, then asks ContentComposite whether one of them
            // contains the given item id.
            ContentData::class -> return widgetData
                    .items(cacheModel, { contentById -> contentById is ContentData },
                            true)
                    .any {
                        it is ContentData && ContentComposite.containsContentItem(it, itemId)
                    }
            // Graphics and fonts are checked on the widget itself, without resolving items through
            // the cache.
            Graphics::class -> return widgetData.hasGraphic(itemId)
            Font::class -> return widgetData.hasFont(itemId)
            else -> return false
        }
    }
}
