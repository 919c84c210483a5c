/*
 * Serializable sealed base over BaseWidget for text widgets; rss, text and font may be null, other
 * properties may not.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
sealed class BaseWidgetText : BaseWidget() {

    abstract val rss: RSS?

    abstract val text: String?

    abstract val color: String;

    abstract val font: Font?

    abstract val fontSize: FontSize;

    abstract val transparency: Int;

    abstract val useRss: Boolean;

}
