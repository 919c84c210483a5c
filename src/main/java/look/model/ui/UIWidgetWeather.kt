/*
 * Describes a weather widget as a serializable data class: position, size, rotation and background
 * from UIWidget, plus units, location choice and text styling.
 */
package look.model.ui

import kotlinx.serialization.Serializable

@Serializable
data class UIWidgetWeather(
        override val id: String,
        override val type: WidgetType = WidgetType.Weather,
        override val x: Float,
        override val y: Float,
        override val width: Float,
        override val height: Float,
        override val rotationAngle: Int = 0,
        override val bgColor: String,
        override val bgTransparency: Int,
        val units: String,
        val useDeviceLocation: Boolean,
        val location: String?,
        val textColor: String,
        val textTransparency: Int
) : UIWidget() {
    /**
     * Background defaults; bgColor and bgTransparency still have to be passed to the constructor
     * explicitly.
     */
    companion object {
        const val DEFAULT_BG_COLOR = "#ffffff"
        const val DEFAULT_BG_TRANSPARENCY = 255
    }
}
