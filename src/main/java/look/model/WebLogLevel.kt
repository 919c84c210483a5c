/*
 * Parses the web log destination from a string, ignoring case.
 */
package look.model

/**
 * None: 不使用
 * Console：控制台显示
 * File：写入到文件
 */
enum class WebLogLevel(val level: String) {
    NONE("none"),
    CONSOLE("console"),
    FILE("file");

    companion object {
        @JvmStatic
        fun get(level: String?): WebLogLevel {
            for (t in values()) {
                if (t.level.equals(level, true))
                    return t
            }
            // A null or unknown string, such as "debug", falls back to NONE rather than failing.
            return NONE
        }
    }
}
