/*
 * Predicate matching any ContentData item whose dependentContent is non-null; other items never
 * match.
 */
package look.utils

import look.model.ContentData
import look.utils.items.DownloadItem

internal object SyncUtilNestedHelperDependentFilter: (DownloadItem) -> Boolean {
    override fun invoke(item: DownloadItem): Boolean {
        return item is ContentData && item.dependentContent != null
    }
}
