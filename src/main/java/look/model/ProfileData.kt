package look.model

/** Default brightness value */
private const val DEFAULT_BRIGHTNESS = 100L

/** Default recovery mode enabled state */
private const val DEFAULT_RECOVERY_MODE = true

/** Default recovery idle timeout */
private const val DEFAULT_RECOVERY_IDLE_TIMEOUT = 20
