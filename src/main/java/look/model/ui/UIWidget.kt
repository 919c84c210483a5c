/*
 * A widget ready for drawing: unlike BaseWidget, its rotation and background fields are non-null,
 * and it carries its WidgetType.
 */
package look.model.ui

import kotlinx.serialization.Serializable

/**
 * A widget as the UI draws it.
 */
@Serializable
sealed class UIWidget {
    abstract val id: String
    abstract val type: WidgetType
    abstract val x: Float
    abstract val y: Float
    abstract val width: Float
    abstract val height: Float
    abstract val rotationAngle: Int
    abstract val bgColor: String
    abstract val bgTransparency: Int
}
