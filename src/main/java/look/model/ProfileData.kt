package look.model

import com.soywiz.klock.DateTimeSpan
import kotlinx.serialization.Serializable
import look.utils.screenshot.ScreenshotScheduleItem

/** Default brightness value */
private const val DEFAULT_BRIGHTNESS = 100L

/** Default recovery mode enabled state */
private const val DEFAULT_RECOVERY_MODE = true

/** Default recovery idle timeout */
private const val DEFAULT_RECOVERY_IDLE_TIMEOUT = 20

/**
 * Fields with defaults may be absent when decoded and take those defaults; the rest, even the
 * nullable defaultContent, must be present or decoding fails, so a new field without a default
 * breaks older data.
 */
@Serializable
data class ProfileData(
    val title: String,
    val showWatermark: Boolean,

    @Serializable(with = DateTimeSpanSerializer::class)
    val timeOffset: DateTimeSpan,

    val volume: VolumeSetting,
    val brightness: BrightnessSetting,
    val screenOrientation: ScreenOrientation,
    val contentMode: ContentMode,
    val restartMode: RestartMode = RestartMode(),
    val sleepTimeMode: TimeModeSetting,
    val downloadTimeMode: TimeModeSetting,
    val screenshotSchedule: List<ScreenshotScheduleItem> = listOf(),

    val defaultContent: ContentData?,

    val foreignApp: ForeignAppSetting,
    val labelData: LabelData = LabelData(),
    val tags: List<String> = listOf(),
    val webSettings: WebSettings,
    val customLocation: CustomLocationSetting = CustomLocationSetting(),
    val pin: PinSetting = PinSetting(),
    val recoveryMode: RecoveryModeSetting = RecoveryModeSetting(),
    /**
     * App features. Default settings are used when absent.
     */
    val features: Features = Features(),
)
