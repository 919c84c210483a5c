/*
 * Models a serializable close-button widget that adds a diameter, symbol colour and transparency,
 * an optional image path and an image-size flag to the common UIWidget fields.
 */
package look.model.ui

import kotlinx.serialization.Serializable

/**
 * Defaulted properties such as type, rotationAngle and imagePath may be omitted from the input
 * when decoding.
 */
@Serializable
data class UIWidgetCloseButton(
    override val id: String,
    override val type: WidgetType = WidgetType.CloseButton,
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override val rotationAngle: Int = 0,
    override val bgColor: String,
    override val bgTransparency: Int,
    val diameter: Float,
    val symbolColor: String,
    val symbolTransparency: Int,
    val imagePath: String? = null,
    val useImageSize: Boolean
) : UIWidget() {
    companion object {
        const val DEFAULT_BG_COLOR = "#000000"
        const val DEFAULT_BG_TRANSPARENCY = 51

        const val DEFAULT_SYMBOL_COLOR = "#ffffff"
        const val DEFAULT_SYMBOL_TRANSPARENCY = 255
    }
}
