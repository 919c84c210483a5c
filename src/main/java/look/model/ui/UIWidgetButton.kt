/*
 * Holds the serializable data for a button widget: the position, size, rotation and background it
 * shares with other UIWidget types, plus its text styling, optional image, corner radius, border
 * and shadow.
 */
package look.model.ui

import kotlinx.serialization.Serializable
import look.model.Border
import look.model.Shadow

/**
 * Properties with defaults may be left out of the serialized input, and kotlinx.serialization then
 * fills in these values.
 */
@Serializable
data class UIWidgetButton(
    override val id: String,
    override val type: WidgetType = WidgetType.Button,
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override val rotationAngle: Int = 0,
    override val bgColor: String,
    override val bgTransparency: Int,
    val touchAllScreen: Boolean,
    val text: String,
    val textColor: String,
    val textTransparency: Int,
    val fontSize: UIFontSize,
    val radius: Int = 0,
    val useImage: Boolean = false,
    val useImageSize: Boolean = false,
    val imagePath: String? = null,
    val font: UIFont?,
    val border: Border? = null,
    val shadow: Shadow? = null
) : UIWidget() {
    /**
     * The constructor does not use these values, so they apply only where callers pass them in.
     */
    companion object {
        const val DEFAULT_BG_COLOR = "#1A8CFF"
        const val DEFAULT_BG_TRANSPARENCY = 255
        const val DEFAULT_TEXT_COLOR = "#ffffff"
        const val DEFAULT_TEXT_TRANSPARENCY = 255
    }
}
