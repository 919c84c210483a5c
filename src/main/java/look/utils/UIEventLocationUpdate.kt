/*
 * A UI event that carries a new latitude and longitude, tagged LocationUpdated.
 */
package look.utils

data class UIEventLocationUpdate(val lat: Float, val lon: Float): UIEvent(EnumUIEvent.LocationUpdated)
