/*
 * Holds device settings as one serializable record, where the nullable fields default to null, or
 * 0 for the cookie delay, so that decoded input may omit them.
 */
package look.model.raw

import kotlinx.serialization.Serializable
import look.model.GpsM

/**
 * Each property without a default, such as volume or recoveryIdleTimeout, is required, so decoding
 * input that lacks one fails.
 */
@Serializable
data class Settings(
    val volume: Long,
    val adaptiveVolume: Boolean,
    val brightness: Long,
    val adaptiveBrightness: Boolean,
    val screenOrientation: Int,
    val contentMode: String,
    val sleepTimeMode: Boolean,
    val shouldRestart: Boolean,
    val restartAt: String? = null,
    val restartType: String? = null,
    val downloadTimeMode: Boolean,
    val useWebCache: Boolean,
    val clearWebCookie: Boolean,
    val clearWebCookieDelay: Long? = 0,
    val useCustomLocation: Boolean,
    val customLocation: GpsM? = null,
    val usePin: Boolean,
    val pin: String? = null,
    val recoveryMode: Boolean,
    val recoveryIdleTimeout: Int,
)
