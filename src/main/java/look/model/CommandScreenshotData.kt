package look.model

import kotlinx.serialization.Serializable

/**
 * The id of the screenshot the server asks for.
 */
@Serializable
data class CommandScreenshotData(val screenshotId: String)
