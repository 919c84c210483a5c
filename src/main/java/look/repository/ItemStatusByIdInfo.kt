/*
 * Holds item IDs sorted into mutable downloaded, failed and not-found lists.
 */
package look.repository

data class ItemStatusByIdInfo(
    val downloaded: MutableList<String> = mutableListOf(),
    val failed: MutableList<String> = mutableListOf(),
    val notFound: MutableList<String> = mutableListOf()
)
