/*
 * Declares the fields that every raw widget shares as a sealed serializable base, so each subclass
 * in this package supplies them and kotlinx serialization can pick the concrete type when
 * decoding.
 */
package look.model.raw

import kotlinx.serialization.Serializable

@Serializable
sealed class RawWidgetBase {
    /**
     * The id and rotation angle are read-only and may be null, unlike the mutable layout and state
     * fields below.
     */
    abstract val widgetId: String?
    abstract var title: String
    abstract var x: Float
    abstract var y: Float
    abstract var width: Float
    abstract var height: Float
    abstract var bgColor: String?
    abstract var bgTransparency: Int
    abstract var invalid: Boolean
    abstract var enabled: Boolean
    abstract val rotationAngle: Int?
}
