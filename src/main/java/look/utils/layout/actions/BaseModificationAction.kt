package look.utils.layout.actions

import kotlinx.serialization.Serializable
import look.model.ModifierAction

/**
 * A modifier action applied to a scene: when it started, the time already played and whether it stopped.
 */
@Serializable
sealed class BaseModificationAction {
    abstract val basAction: ModifierAction
    abstract var startTime: Long
    abstract var skip: Long
    abstract var isStopped: Boolean
}
