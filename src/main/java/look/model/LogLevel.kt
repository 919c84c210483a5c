package look.model

import kotlin.jvm.JvmStatic

enum class LogLevel(val level: String) {
    INFO("info"), DEBUG("debug");

    companion object {
        // Case-insensitive lookup; unknown or null levels fall back to INFO
        @JvmStatic
        fun get(level: String?): LogLevel {
            // The first match in declaration order wins, so level strings must stay distinct
            // ignoring case.
            for (value in LogLevel.values()) {
                if (value.level.equals(level, ignoreCase = true)) {
                    return value
                }
            }
            return LogLevel.INFO
        }
    }
}
