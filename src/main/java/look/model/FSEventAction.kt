/*
 * Serializable action record whose duration check, interaction check and action content all defer
 * to its content field, while the close button, close image and content mode fall back to null
 * when absent.
 */
package look.model

import kotlinx.serialization.Serializable
import look.model.util.shouldControlDuration
import look.model.util.shouldControlInteraction

@Serializable
data class FSEventAction(
    override val id: String,
    override val title: String,
    override val enabled: Boolean,
    override val idleTimeout: Int,
    override val closeButton: CloseButton? = null,
    override val closeImage: CloseImage? = null,
    override val contentMode: ContentMode? = null,
    val content: ContentData,
): CloseableBaseAction() {
    /**
     * Computed on each call from content, so the result follows whatever content holds.
     */
    override fun shouldControlDuration(): Boolean = content.shouldControlDuration()

    /**
     * Exposes content unchanged through the base type's accessor.
     */
    override val actionContent: ContentData
        get() = content

    override fun shouldControlInteraction(): Boolean = content.shouldControlInteraction()
}
