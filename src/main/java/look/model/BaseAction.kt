package look.model

import kotlinx.serialization.Serializable

/**
 * An action of a layout: an event (scene change or content shown) or a modifier of layers and widgets.
 * idleTimeout is given in seconds.
 */
@Serializable
sealed class BaseAction {
    abstract val id: String
    abstract val title: String
    abstract val enabled: Boolean
    abstract val idleTimeout: Int
    abstract val actionType: ActionType
}
