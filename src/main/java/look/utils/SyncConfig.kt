/*
 * Flags choosing what a sync covers.
 */
package look.utils

data class SyncConfig(
        val profile: Boolean = false,
        val schedule: Boolean = false,
        val pluginInfo: Boolean = true
)
