/*
 * Pairs a serializable modifier action and its mutable timing state with the scene and layer it
 * targets.
 */
package look.utils.layout.actions

import kotlinx.serialization.Serializable
import look.model.ModifierAction

/**
 * The start time, skip and stopped flag can change after creation, while the scene and layer ids
 * stay fixed.
 */
@Serializable
data class LayerModificationAction(
    override val basAction: ModifierAction,
    override var startTime: Long,
    override var skip: Long,
    override var isStopped: Boolean,
    val sceneId: String,
    val layerId: String
) : BaseModificationAction()
