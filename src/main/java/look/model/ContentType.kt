/*
 * Lists the content kinds, each paired with a lowercase title string.
 */
package look.model

enum class ContentType(val title: String) {
    None("none"),
    Image("image"),
    Video("video"),
    HTML("html"),
    HTMLZIP("html_zip"),
    Plugin("plugin"),
    VideoStream("video_stream"),
    PDF("pdf"),
    /**
     * The title is mp3 rather than audio, unlike the entries whose titles follow their names.
     */
    Audio("mp3"),
    AudioStream("audio_stream"),
    Cycle("cycle"),
    Script("script"),
}
