/*
 * Sealed serializable base that fixes the text, RSS, color, font, size and transparency fields
 * every text widget subclass must supply.
 */
package look.model.ui

import kotlinx.serialization.Serializable
import look.model.RSS

@Serializable
sealed class UIBaseWidgetText : UIWidget() {
    abstract val text: String
    abstract val rss: RSS?
    abstract val color: String
    abstract val font: UIFont?
    abstract val fontSize: UIFontSize
    abstract val useRss: Boolean
    abstract val transparency : Int
}
