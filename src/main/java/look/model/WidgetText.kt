/*
 * Holds one text widget's settings as an immutable serializable value: the properties
 * BaseWidgetText declares, plus alignment and line height of its own.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * Only rotationAngle, rss and text have defaults, so decoding may omit them; every other property,
 * even a nullable one, must be present unless the decoder is configured otherwise.
 */
@Serializable
data class WidgetText(
    override val id: String,
    override val title: String,
    override val enabled: Boolean,

    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,

    override val rotationAngle: Int? = null,
    override val bgColor: String?,
    override val bgTransparency: Int?,
    override val useRss: Boolean,
    override val rss: RSS? = null,
    override val text: String? = null,
    override val fontSize: FontSize,
    override val color: String,
    override val transparency: Int,
    override val font: Font?,

    val horizontalAlign: String,
    val verticalAlign: String,
    val lineHeight: Float
) : BaseWidgetText()
