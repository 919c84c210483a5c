/*
 * Serializable sealed base for event actions carrying modifier properties for the scene named by
 * sceneId.
 */
package look.model

import kotlinx.serialization.Serializable
import look.model.raw.ModifierProperties

@Serializable
sealed class ModifierAction : BaseAction() {
    override val actionType: ActionType = ActionType.event
    abstract val sceneId: String
    abstract val props: ModifierProperties
}
