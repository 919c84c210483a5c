/*
 * Holds one clock widget's position, size, optional rotation and background, plus its hour format,
 * date display and text colour, as a serializable BaseWidget.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * Of all properties, only rotationAngle has a default value, null.
 */
@Serializable
data class WidgetClock(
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
    val hourFormat: Int,
    val showDate: Boolean,
    val textColor: String,
    val textTransparency: Int,
) : BaseWidget()
