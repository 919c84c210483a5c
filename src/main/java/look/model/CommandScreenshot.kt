/*
 * Screenshot command whose data carries the screenshotId the server requests.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
class CommandScreenshot(val data: CommandScreenshotData) : Command(CommandType.Screenshot)
