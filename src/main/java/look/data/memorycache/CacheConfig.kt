/*
 * Global configuration holder: data throws when config is unset, while folderConfig falls back to
 * a default.
 */
package look.data.memorycache

import look.model.ConfigData
import look.model.FolderConfig

object CacheConfig {
    @JvmField
    var config : ConfigData? = null

    val data: ConfigData get() = config!!

    fun folderConfig(): FolderConfig = config?.folderConfig ?: FolderConfig()
}
