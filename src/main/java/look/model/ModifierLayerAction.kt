/*
 * Holds one serializable modifier action: the inherited ModifierAction fields plus a layerId
 * naming the layer it targets.
 */
package look.model

import kotlinx.serialization.Serializable
import look.model.raw.ModifierProperties

/**
 * Serialized keys default to these property names, so renaming a property changes its encoded
 * form.
 */
@Serializable
data class ModifierLayerAction(
    override val id: String,
    override val title: String,
    override val enabled: Boolean,
    override val idleTimeout: Int,
    override val props: ModifierProperties,
    override val sceneId: String,
    val layerId: String,
) : ModifierAction()
