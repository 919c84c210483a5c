/*
 * Predicate matching cycle content whose id is not yet in SyncUtil's syncModel cycleMap.
 */
package look.utils

import look.model.ContentData
import look.utils.items.DownloadItem

internal class SyncUtilNestedHelperCycleFilter(val util: SyncUtil): (DownloadItem) -> Boolean {
    override fun invoke(item: DownloadItem): Boolean {
        return item is ContentData && item.isCycle() && !util.syncModel.cycleMap.containsKey(item.id())
    }
}
