/*
 * Holds one weather widget's position, size, background, text styling, units and location choice
 * as an immutable record that kotlinx.serialization can encode and decode.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * Only rotationAngle has a default, so decoding fails when any other property is absent, even
 * nullable ones like location.
 */
@Serializable
data class WidgetWeather(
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
  val units: String,
  val useDeviceLocation: Boolean,
  val location: String?,
  val textColor: String,
  val textTransparency: Int,
) : BaseWidget()
