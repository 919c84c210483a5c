/*
 * Serializable action data pointing at a scene by sceneId, plus the close, timeout and content
 * settings required by CloseableBaseAction.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class SceneEventAction(
    override val id: String,
    override val title: String,
    override val enabled: Boolean,
    override val idleTimeout: Int,
    override val closeButton: CloseButton? = null,
    override val closeImage: CloseImage? = null,
    override val contentMode: ContentMode? = null,

    val sceneId: String,
) : CloseableBaseAction() {
    /**
     * Returns true for every instance, whatever its field values.
     */
    override fun shouldControlInteraction() = true
}
