/*
 * Contract for managers of downloadable items: implementers give the folder, status storage and
 * download URL. In return they get file paths, with partial downloads kept beside the final file
 * under a ".part" suffix, and addToOrder, which queues an item only when shouldDownload is true.
 */
package look.utils.items

/**
    Интерфейс Manager для Item-ов.
 */
interface ItemManager<T: DownloadItem> {
    fun isDownloaded(item: T, full: Boolean = true): Boolean
    fun downloadURL(item: T): String
    fun getStatus(item: T): ItemStatusCode
    fun setStatus(item: T, status: ItemStatusCode)
    fun shouldDownload(item: T): Boolean
    val downloadStatus: ItemDownloadStatus<T>
    val folder: String

    fun addToOrder(item: T, order: MutableList<DownloadItem>) =
        shouldDownload(item).let {
            if (it) order.add(item)
        }

    fun path(item: T): String =
        "$folder${item.fileName()}"

    fun pathToPart(item: T): String =
        "${path(item)}.part"
}
