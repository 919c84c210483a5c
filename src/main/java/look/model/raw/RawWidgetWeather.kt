/*
 * Holds one weather widget's serializable settings, adding units, location choice and text styling
 * to the placement, size and background fields it overrides from RawWidgetBase.
 */
package look.model.raw

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input must supply widgetId, title, enabled, units, useDeviceLocation, textColor and
 * textTransparency, because they have no defaults; any other property left out takes its default
 * when decoded.
 */
@Serializable
@SerialName("weather")
data class RawWidgetWeather (
    override val widgetId: String,
    override var title: String,
    override var enabled: Boolean,
    override var invalid: Boolean = false,
    override var x: Float = 0f,
    override var y: Float = 0f,
    override var width: Float = 0f,
    override var height: Float = 0f,
    override val rotationAngle: Int? = null,
    override var bgColor: String? = null,
    override var bgTransparency: Int = 0,
    val units: String,
    val useDeviceLocation: Boolean,
    val location: String = "",
    val textColor: String,
    val textTransparency: Int
) : RawWidgetBase()
