/*
 * Carries a device's profile as serializable data, with three time windows, display, external-app
 * and white-label options, tags and features.
 */
package look.model.raw

import kotlinx.serialization.Serializable
import look.model.Features

/**
 * The serialization plugin generates a serializer, and because every property has a default, input
 * that lacks any key still decodes, yielding an empty string, false, zero or null for it.
 */
@Serializable
data class DeviceProfile(
    val title: String = "",
    val settings: Settings? = null,
    val silenceTime: RawTimeInterval? = null,
    val sleepTime: RawTimeInterval? = null,
    val showWatermark: Boolean = false,
    val timezone: Timezone? = null,
    val defScreen: Content? = null,
    val areExtAppsEnabled: Boolean = false,
    val extAppName: String = "",
    val extAppIdleTimeout: Int = 0,
    val downloadTime: RawTimeInterval? = null,
    val whiteLabelLogo: String = "",
    val whiteLabelColor: String = "",
    val tags: List<String>? = null,
    val screenshotSchedule: List<String>? = null,
    val features: Features? = null
)
