/*
 * Lists the social plugin kinds, each tied to a title string.
 */
package look.model

/**
 * A title can differ from its constant name (GoogleSlides has the title g_slides), so match
 * strings against title.
 */
enum class SocialPluginType(val title: String) {
    None("none"),
    Embed("embed"),
    Instagram("instagram"),
    GoogleSlides("g_slides"),
    Rss("rss"),
    Weather("weather"),
    Twitter("twitter"),
    FacebookVideo("fb_video"),
    Youtube("youtube"),
    Euronews("euronews_stream"),
    Weather2("weather_2"),
    Clock("clock"),
    Wifi("wifi"),
    GoogleReviews("g_reviews"),
    Countdown("countdown"),
}
