/*
 * Serializable response that fills ResponseCommon's version, request id and date fields and adds a
 * ScreenshotID result.
 */
package look.utils.screenshot

import kotlinx.serialization.Serializable

@Serializable
data class ScreenshotIdResponse (
    override val serverVersion: String,
    override val requestId: String,
    override val date: String,
    val result: ScreenshotID
) : ResponseCommon()
