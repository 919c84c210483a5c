/*
 * Holds one text widget's position, size, background, text styling, alignment and line height as a
 * serializable data class implementing UIBaseWidgetText.
 */
package look.model.ui

import kotlinx.serialization.Serializable
import look.model.RSS

/**
 * Properties with defaults, such as type, rotationAngle, rss and text, may be absent from decoded
 * input.
 */
@Serializable
data class UIWidgetText(
    override val id: String,
    override val type: WidgetType = WidgetType.Text,
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override val rotationAngle: Int = 0,
    override val bgColor: String,
    override val bgTransparency: Int,
    override val useRss: Boolean,
    override val rss: RSS? = null,
    override val text: String = "",
    override val fontSize: UIFontSize,
    override val color: String,
    override val transparency: Int,
    override val font: UIFont?,
    val horizontalAlign: String,
    val verticalAlign: String,
    val lineHeight: Float,
) : UIBaseWidgetText() {

    /**
     * These constants are not constructor defaults, so callers still pass bgColor and
     * bgTransparency explicitly.
     */
    companion object {
        const val DEFAULT_BG_COLOR = "#ffffff"
        const val DEFAULT_BG_TRANSPARENCY = 255
    }
}
