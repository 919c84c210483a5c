/*
 * Serializable value holder pairing an RSS url with a field string and a refresh timeout.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
public data class RSS(
        // RSS url address.
        public val url: String,
        public val field: String,
        public val refreshTimeout: Long
)
