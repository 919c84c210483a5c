/*
 * Serializable holder of four optional settings, each a ConfigValue defaulting to null.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfigJson(
    val app_type: ConfigValue? = null,
    val server_url: ConfigValue? = null,
    val socket_url: ConfigValue? = null,
    val log_level: ConfigValue? = null,
)
