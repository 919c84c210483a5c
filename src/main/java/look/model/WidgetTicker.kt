/*
 * Describes a ticker widget as a serializable data class. It carries position, size, background
 * and text styling through overrides of BaseWidgetText, a useRss flag beside optional rss and text
 * content, and its own speed and isReversed fields.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, only the properties that have defaults (rotationAngle, rss, text,
 * speed) may be missing from the input. Under default Json settings, bgColor, bgTransparency and
 * font must still appear, even if their value is null.
 */
@Serializable
data class WidgetTicker(
    override val id: String,
    override val title: String,
    override val enabled: Boolean,
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override val bgColor: String?,
    override val rotationAngle: Int? = null,
    override val bgTransparency: Int?,
    override val useRss: Boolean,
    override val rss: RSS? = null,
    override val text: String? = null,
    override val fontSize: FontSize,
    override val color: String,
    override val transparency: Int,
    override val font: Font?,
    val speed: Int? = null,
    val isReversed: Boolean
): BaseWidgetText()
