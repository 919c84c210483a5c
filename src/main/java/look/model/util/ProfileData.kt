/*
 * Profile helpers for matching tags and collecting download items.
 */
package look.model.util

import look.model.ProfileData
import look.utils.items.DownloadItem

/**
 * True when at least one tag is shared, and false for an empty list.
 */
fun ProfileData.hasTags(tags: List<String>) = this.tags.intersect(tags.toSet()).isNotEmpty()

fun ProfileData.items(predicate : (DownloadItem) -> Boolean = { true }): List<DownloadItem> =
        mutableListOf<DownloadItem>().apply { items(this, predicate) }

fun ProfileData.items(items: MutableList<DownloadItem>, predicate : (DownloadItem) -> Boolean = { true }) {
    // Only the default content is collected, and only when it is present and the predicate accepts
    // it.
    defaultContent?.let { if (predicate(it)) items.add(it)}
}
