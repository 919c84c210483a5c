/*
 * Callbacks for a sync: before it starts and after it finishes.
 */
package look.utils

import look.data.memorycache.ModelInstance

interface SyncListener {
    fun onPreSync(config: SyncConfig)
    /**
     * Gets the outcome, the config used and the resulting model.
     */
    fun onPostSync(result: SyncResult, config: SyncConfig, model: ModelInstance)
}
