/*
 * Tracks per-item download state in a table holding item id, type name, failure count and numeric
 * status code. Every write goes through write, which passes all four columns, so updates first
 * read the existing row to carry over the fields they don't change. When the database is absent,
 * query is null and every operation does nothing, with reads reporting StatusNotFound.
 */
package look.repository.impl

import look.data.database.ProviderDB
import look.data.database.db.store.DownloadItemsStoreQueries
import look.model.ContentData
import look.model.Font
import look.model.Graphics
import look.model.LabelIcon
import look.model.SoftwareVersion
import look.repository.ItemStatusByIdInfo
import look.repository.RepositoryDownloads
import look.utils.items.DownloadItem
import look.utils.items.ItemStatusCode
import look.utils.items.ItemType
import look.utils.kodein
import org.kodein.di.erased.instance

class RepositoryDownloadsImpl : RepositoryDownloads {

    private val providerDB: ProviderDB by kodein.instance()
    /**
     * Read anew on each access, so it follows whatever database ProviderDB currently exposes.
     */
    private val query: DownloadItemsStoreQueries? get() = providerDB.db?.downloadItemsStoreQueries

    override fun getStatus(item: DownloadItem): ItemStatusCode {
        query?.selectOne(item.id())?.executeAsOneOrNull()?.also {
            // A stored code matching no ItemStatusCode is reported as StatusNotFound.
            return ItemStatusCode.values().firstOrNull { code -> code.code == it.status }
                ?: ItemStatusCode.StatusNotFound
        }
        return ItemStatusCode.StatusNotFound
    }

    override fun setStatus(item: DownloadItem, status: ItemStatusCode) {
        query?.selectOne(item.id())?.executeAsOneOrNull()?.also {
            // Keeps the existing type and failure count; a new row starts with zero failures and a
            // type from getType.
            write(item.id(), it.type, it.fails, status.code)
        } ?: write(item.id(), getType(item).title, 0, status.code)
    }

    override fun incrementFailNum(item: DownloadItem): Int {
        query?.selectOne(item.id())?.executeAsOneOrNull()?.also {
            write(item.id(), it.type, it.fails + 1, it.status)
            // With 2 stored failures this writes and returns 3; a missing row is written with 1
            // failure and status StatusNotFound, returning 1.
            return it.fails + 1
        } ?: write(item.id(), getType(item).title, 1, ItemStatusCode.StatusNotFound.code)
        return 1
    }

    override fun getStatusInfo(type: ItemType, items: Collection<DownloadItem>): ItemStatusByIdInfo {
        val info = ItemStatusByIdInfo()
        // Loads all rows of the type once and matches them to items in memory.
        val list = query?.selectTypes(type.title)?.executeAsList().orEmpty()
        items.forEach { item ->
            when (list.firstOrNull { it.itemId == item.id() }?.status) {
                ItemStatusCode.StatusOK.code -> info.downloaded += item.id()
                ItemStatusCode.StatusNotFound.code -> info.notFound += item.id()
                ItemStatusCode.StatusFailed.code -> info.failed += item.id()
            }
        }
        return info
    }

    override fun clearByType(type: ItemType) {
        query?.removeTypes(type.title)
    }

    override fun clearById(itemId: String) {
        query?.remove(itemId)
    }

    override fun clearAll() {
        query?.removeAll()
    }

    private fun write(itemId: String, type: String, fails: Int, status: Int) {
        query?.insertValue(itemId, type, fails, status)
    }

    /**
     * Any item type not listed here is recorded as TypeContent.
     */
    private fun getType(item: DownloadItem): ItemType = when(item) {
            is ContentData -> ItemType.TypeContent
            is Graphics -> ItemType.TypeGraphic
            is Font     -> ItemType.TypeFont
            is SoftwareVersion -> ItemType.TypeSoftware
            is LabelIcon -> ItemType.TypeLabel
            else -> ItemType.TypeContent
        }
}
