/*
 * Scene action that pairs a closeable base action with a SceneData.State; both controls default to
 * on and the timing fields default to zero.
 */
package look.utils.layout.actions

import kotlinx.serialization.Serializable
import look.model.CloseableBaseAction
import look.utils.layout.SceneData

/**
 * Mutable startTime, skip and isStopped are part of data-class equality, so lookups such as
 * indexOf compare their current values.
 */
@Serializable
data class ChangeSceneAction(
    override val baseAction: CloseableBaseAction,
    override val controlTimeout: Boolean = true,
    override val controlInteraction: Boolean = true,

    override var startTime: Long = 0L,
    override var skip: Long = 0L,
    override var isStopped: Boolean = false,

    val state: SceneData.State,
) : BaseSceneAction()
