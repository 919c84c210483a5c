/*
 * Serializable modifier action carrying the inherited action fields, all overridden from
 * ModifierAction, plus a widgetId stored alongside the sceneId.
 */
package look.model

import kotlinx.serialization.Serializable
import look.model.raw.ModifierProperties

@Serializable
data class ModifierWidgetAction(
    override val id: String,
    override val title: String,
    override val enabled: Boolean,
    override val idleTimeout: Int,
    override val props: ModifierProperties,
    override val sceneId: String,
    val widgetId: String,
) : ModifierAction()
