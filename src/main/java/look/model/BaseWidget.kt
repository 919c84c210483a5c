package look.model

import kotlinx.serialization.Serializable

/**
 * A widget of a scene or layer, placed by x, y, width and height and turned by rotationAngle.
 * Sealed and serializable, so widget lists are encoded polymorphically with a type discriminator.
 */
@Serializable
sealed class BaseWidget {
    abstract val id: String
    abstract val title: String
    abstract val enabled: Boolean
    abstract val x: Float
    abstract val y: Float
    abstract val width: Float
    abstract val height: Float
    abstract val rotationAngle: Int?
    abstract val bgColor: String?
    abstract val bgTransparency: Int?
}
