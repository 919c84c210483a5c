/*
 * Serializable web options, defaulting to no cache, no cookie clearing and zero delay.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class WebSettings(
    val useWebCache: Boolean = false,
    val clearWebCookie: Boolean = false,
    val clearWebCookieDelay: Long = 0
)
