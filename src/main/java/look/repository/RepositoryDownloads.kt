package look.repository

import look.utils.items.DownloadItem
import look.utils.items.ItemStatusCode
import look.utils.items.ItemType

interface RepositoryDownloads {
    /**
     * Clearing works at three scopes: everything, one item ID, or one item type.
     */
    fun clearAll()
    fun clearById(itemId: String)
    fun clearByType(type: ItemType)

    /** Returns the new fail count of [item]. */
    fun incrementFailNum(item: DownloadItem): Int
    /**
     * Nullable, so callers must handle an item with no status code.
     */
    fun getStatus(item: DownloadItem): ItemStatusCode
    fun setStatus(item: DownloadItem, status: ItemStatusCode)
    /**
     * Returns download status of items from [items].
     * IDs of downloaded items are stored in [ItemStatusByIdInfo.downloaded]
     * */
    fun getStatusInfo(type: ItemType, items: Collection<DownloadItem>): ItemStatusByIdInfo
}
