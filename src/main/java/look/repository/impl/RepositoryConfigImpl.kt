/*
 * Holds the current ConfigData and mirrors every update into the CacheConfig memory cache.
 */
package look.repository.impl

import look.data.memorycache.CacheConfig
import look.model.ConfigData
import look.repository.RepositoryConfig
import look.utils.LogType
import look.utils.Logger

private const val TAG = "RepositoryConfig"

class RepositoryConfigImpl : RepositoryConfig {

    override var data = ConfigData()
        private set

    override fun updateData(data: ConfigData) {
        this.data = data
        CacheConfig.config = data
        Logger.log(LogType.Other, TAG, "Update config data: $data")
    }

}
