/*
 * Maps a level string to a video implementation, falling back to the system one.
 */
package look.model

enum class VideoImplType(val level: String) {
    VIDEO_SYSTEM("system"),
    VIDEO_EXO("exo");

    companion object {
        @JvmStatic
        fun get(level: String?): VideoImplType {
            for (t in values()) {
                // The match ignores case, so "EXO" finds VIDEO_EXO, and a null level never
                // matches.
                if (t.level.equals(level, true))
                    return t
            }
            return VIDEO_SYSTEM
        }
    }
}
