/*
 * Describes a serializable scene update aimed at the layer named by layerId, optionally carrying a
 * ContentDataProvider state, with timing, skip and stop fields that override those of
 * BaseSceneAction.
 */
package look.utils.layout.actions

import kotlinx.serialization.Serializable
import look.model.CloseableBaseAction
import look.utils.layout.content.ContentDataProvider

@Serializable
data class UpdateSceneAction(
    override val baseAction: CloseableBaseAction,
    override val controlTimeout: Boolean = true,
    override val controlInteraction: Boolean = true,
    override var startTime: Long = 0,
    override var skip: Long = 0,
    override var isStopped: Boolean = false,
    val layerId: String,
    val state: ContentDataProvider.State? = null
) : BaseSceneAction()
