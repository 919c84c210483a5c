/*
 * Serializable closeable action that places a piece of content on a scene and layer, with the
 * close button, close image and content mode left optional; the duration, interaction and content
 * members all defer to the wrapped content.
 */
package look.model

import kotlinx.serialization.Serializable
import look.model.util.shouldControlDuration
import look.model.util.shouldControlInteraction

@Serializable
data class ContentEventAction(
    override val id: String,
    override val title: String,
    override val enabled: Boolean,
    override val idleTimeout: Int,
    override val closeButton: CloseButton? = null,
    override val closeImage: CloseImage? = null,
    override val contentMode: ContentMode? = null,
    val sceneId: String,
    val layerId: String,
    val content: ContentData
) : CloseableBaseAction() {
    override fun shouldControlDuration(): Boolean {
        return content.shouldControlDuration()
    }

    /**
     * Returns the constructor's content itself, not a copy or a transformed form.
     */
    override val actionContent: ContentData
        get() = content

    override fun shouldControlInteraction(): Boolean {
        return content.shouldControlInteraction()
    }
}
