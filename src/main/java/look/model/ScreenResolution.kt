/*
 * Holds a serializable screen size as an integer width and height.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ScreenResolution(val width: Int, val height: Int)
