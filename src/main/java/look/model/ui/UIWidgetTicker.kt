/*
 * Serializable model of a ticker widget that adds an optional speed and a reverse flag to the
 * text-widget fields it overrides, with defaults filled in for type, rotation, RSS and text.
 */
package look.model.ui

import kotlinx.serialization.Serializable
import look.model.RSS

/**
 * Because type defaults to WidgetType.Ticker, an instance built without that argument is still
 * tagged as a ticker.
 */
@Serializable
data class UIWidgetTicker(
	override val id: String,
	override val type: WidgetType = WidgetType.Ticker,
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
	val speed: Int? = null,
	val isReversed: Boolean,
) : UIBaseWidgetText() {
	/**
	 * These constants are not wired in as defaults, so bgColor and bgTransparency must still be
	 * passed explicitly.
	 */
	companion object {
		const val DEFAULT_BG_COLOR = "#000000"
		const val DEFAULT_BG_TRANSPARENCY = 127
	}
}
