/*
 * Callbacks for one item's download; onDownloadFinished reports whether the file is accepted, and
 * onDownloadDone may suspend.
 */
package look.utils.items

interface ItemDownloadStatus<T> {
    fun onDownloadStart(item: T)
    fun onDownloadProgress(item: T, progress: Long)
    fun onDownloadFailed(item: T)
    fun onDownloadCanceled(item: T)
    fun onDownloadFinished(item: T): Boolean

    suspend fun onDownloadDone(item: T)
}
