/*
 * Item statuses grouped by outcome; only notFound is a read-only list.
 */
package look.utils.items

data class ItemStatusInfo(
    val downloaded: MutableList<Status> = mutableListOf(),
    val failed: MutableList<Status> = mutableListOf(),
    val notFound: List<Status> = listOf(),
)
