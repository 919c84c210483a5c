/*
 * Holds one action as a serializable record: its type, title, enabled flag, optional idle timeout,
 * close controls, linked content or scene, target layer or widget, and modified properties.
 */
package look.model.raw

import kotlinx.serialization.Serializable
import look.model.ActionType

/**
 * When decoding, _id, actionType, title, enabled and useCloseButton must be present; any other
 * absent field takes its default, so useCloseImage becomes false and the rest become null.
 */
@Serializable
data class Action(
    val _id: String,
    val actionType: ActionType,
    val title: String,
    val enabled: Boolean,

    val idleTimeout: Int? = null,

    val useCloseButton: Boolean,
    val useCloseImage: Boolean? = false,
    val closeButton: RawCloseButton? = null,
    val closeImage: RawCloseImage? = null,

    val linkedType: ActionLinkedType? = null,
    val linkedContent: Content? = null,
    val linkedSceneId: String? = null,

    val targetLayer: ActionTargetLayer? = null,
    val target: ActionTargetType? = null,
    val linkedLayer: ActionTargetLayer? = null,
    val linkedWidget: ActionTargetWidget? = null,

    val modifiedProperties: ModifierProperties? = null,
)
