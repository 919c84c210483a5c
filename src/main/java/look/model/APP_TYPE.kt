/*
 * App types, each with a lowercase title used for lookup.
 */
package look.model

enum class APP_TYPE(val title: String) {
    MARKET("market"),           // Market app
    APPLICATION("application"),        // Any other app
    LAUNCHER("launcher"),         // Android Launcher

    DS_MARKET("ds_market"),
    DS_LAUNCHER("ds_launcher"),
    PHILIPS("philips");

    companion object {
        /**
         * Matches titles case-insensitively, so "Launcher" gives LAUNCHER, while null or unknown
         * titles yield MARKET.
         */
        operator fun get(title: String?) = values().firstOrNull { it.title.equals(title, ignoreCase = true) } ?: MARKET
    }
}
