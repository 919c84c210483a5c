/*
 * Holds the content list for one id, fetched through ContentMediator when the Source is built. It
 * offers iteration, readiness checks, item lookup and a serializable State that can rebuild the
 * Source. The list is fetched again only by updateIfEmpty. Every companion factory builds a new
 * Source, which fetches its own list.
 */
package look.utils.layout.content

import kotlin.reflect.KClass
import kotlinx.serialization.Serializable
import look.model.ContentData
import look.utils.items.DownloadItem
import look.utils.kodein
import org.kodein.di.erased.instance

class Source(val id: String, val type: TYPE = TYPE.CYCLE): Iterable<ContentData> {

    private val mediator: ContentMediator by kodein.instance()

    /**
     * Initialised after mediator is declared, so the delegate can resolve it here.
     */
    private var contents: List<ContentData> = mediator.getSourceContent(id)

    override fun iterator(): Iterator<ContentData> = SourceIterator()

    /**
     * A non-empty list is never refetched, so later changes to the source are not seen here.
     */
    fun updateIfEmpty() {
        if (this.isEmpty()) {
            contents = mediator.getSourceContent(id)
        }
    }

    /**
     * A match on the source id itself counts as containing the item; a null itemId gives false.
     */
    fun <T: DownloadItem>containsItem(itemId: String?, itemType: KClass<T>): Boolean {
        val bySource = itemId?.let {
            (id == itemId) || contents.any { mediator.containsItem(it, itemId, itemType)}
        } ?: false

        return bySource
    }

    /**
     * The isEmpty guard matters because all() on an empty list would return true. fullList=false
     * needs one ready content; true needs every one.
     */
    fun isReady(fullList: Boolean = true): Boolean {
        if (isEmpty()) return false

        return if (!fullList) {
            contents.any { mediator.isContentReadyForRotation(it.id()) }
        } else {
            contents.all { mediator.isContentReadyForRotation(it.id()) }
        }
    }

    fun getContent(contentId: String?, contentPosition: Long?): ContentData? {
        // Both the id and the position must match, so a null position always gives null.
        return contents.find { it.id() == contentId && contentPosition != null && it.contentPosition == contentPosition }
    }

    fun isEmpty(): Boolean = contents.isEmpty()

    fun getState() = State(id, type)

    enum class TYPE { CYCLE, CONTENT }

    @Serializable
    data class State(val id: String, val type: TYPE = TYPE.CYCLE)

    companion object {
        fun sourceFromStateOrNull(state: State?): Source? {
            var source: Source? = null

            state?.let {
                source = sourceFromState(it)
            }

            return source
        }

        fun sourceFromState(state: State): Source = Source(state.id, state.type)

        /**
         * Cycle content becomes a CYCLE source; anything else becomes a CONTENT source.
         */
        fun sourceByContent(content: ContentData) = Source(content.id(), if (content.isCycle()) TYPE.CYCLE else TYPE.CONTENT)

        fun sourceByCycle(cycleID: String) = Source(cycleID, TYPE.CYCLE)

        /**
         * The copy fetches its own content list rather than sharing the original's.
         */
        fun copySource(source: Source) = Source(source.id, source.type)
    }

    /**
     * Reads the outer contents on each call, so a list swapped in by updateIfEmpty is picked up
     * mid-iteration. For a list of size 3, hasNext is true for indexes 0 to 2.
     */
    inner class SourceIterator: Iterator<ContentData> {
        private var currentIndex: Int = 0
        override fun hasNext() = currentIndex < contents.size

        override fun next(): ContentData  = contents[currentIndex++]
    }
}
