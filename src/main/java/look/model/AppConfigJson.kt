/*
 * Models a configuration document decoded with kotlinx.serialization, where each setting is a
 * ConfigValue stored under a property whose snake_case name is also its JSON key.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * Every property has a null default, so input that leaves out any of these keys still decodes and
 * the missing setting reads as null.
 */
@Serializable
data class AppConfigJson(
    val wv_log_level: ConfigValue? = null,
    val use_local_web_server: ConfigValue? = null,
    val local_web_server_port: ConfigValue? = null,
    val allow_internal_commands: ConfigValue? = null,
    val show_msgs_info: ConfigValue? = null,
    val show_content_timer: ConfigValue? = null,
    val show_network_state: ConfigValue? = null,
    val component_transition_above_msec: ConfigValue? = null,
    val component_transition_below_msec: ConfigValue? = null,
    val use_watchdog: ConfigValue? = null,
    val watchdog_timeout_sec: ConfigValue? = null,
    val video_plugin_impl: ConfigValue? = null,
    val video_stream_impl: ConfigValue? = null,
    val video_impl: ConfigValue? = null,
    val video_save_last_frame: ConfigValue? = null,
)
