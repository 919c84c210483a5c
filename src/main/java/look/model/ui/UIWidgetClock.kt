/*
 * Describes a clock widget: shared widget geometry and background plus hour format, date flag and
 * text styling, typed Clock by default.
 */
package look.model.ui

data class UIWidgetClock(
    override val id: String,
    override val type: WidgetType = WidgetType.Clock,
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override val rotationAngle: Int = 0,
    override val bgColor: String,
    override val bgTransparency: Int,
    val hourFormat: Int,
    val showDate: Boolean,
    val textColor: String,
    val textTransparency: Int,
) : UIWidget() {
    /**
     * Background defaults; the constructor does not apply them itself.
     */
    companion object {
        const val DEFAULT_BG_COLOR = "#ffffff"
        const val DEFAULT_BG_TRANSPARENCY = 255
    }
}
