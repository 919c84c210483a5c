/*
 * Serializable pair of an adaptive-brightness flag and a brightness level.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * Defaults are adaptive brightness off and brightness 100.
 */
@Serializable
data class BrightnessSetting(
    val isAdaptiveBrightness: Boolean = false,
    val brightness: Long = 100L
)
