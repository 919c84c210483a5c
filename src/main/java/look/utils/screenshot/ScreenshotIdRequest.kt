/*
 * Serializable payload pairing a regular time string with an actual time string.
 */
package look.utils.screenshot

import kotlinx.serialization.Serializable

@Serializable
data class ScreenshotIdRequest(
    val regularTime: String,
    val actualTime: String,
)
