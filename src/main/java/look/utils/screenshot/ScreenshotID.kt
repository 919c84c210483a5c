/*
 * Serializable wrapper that maps a single `_id` string field.
 */
package look.utils.screenshot

import kotlinx.serialization.Serializable

@Serializable
data class ScreenshotID(val _id: String)
