/*
 * Predicate matching script content whose id is not yet among syncModel's scripts in SyncUtil.
 */
package look.utils

import look.model.ContentData
import look.utils.items.DownloadItem

internal class SyncUtilNestedHelperScriptFilter(val util: SyncUtil): (DownloadItem) -> Boolean {
    override fun invoke(item: DownloadItem): Boolean {
        return item is ContentData && item.isScript() && !util.syncModel.scripts.containsKey(item.id())
    }
}
