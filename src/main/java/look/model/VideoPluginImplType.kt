/*
 * Resolves a plugin implementation from its level string, ignoring case, so "Video_Exo" gives
 * VIDEO_EXO.
 */
package look.model

enum class VideoPluginImplType(val level: String) {
    WEB("web"),
    VIDEO_SYSTEM("video_system"),
    VIDEO_EXO("video_exo");

    companion object {
        @JvmStatic
        fun get(level: String?): VideoPluginImplType {
            for (t in values()) {
                if (t.level.equals(level, true))
                    return t
            }
            // A null or unmatched level gives WEB.
            return WEB
        }
    }
}
