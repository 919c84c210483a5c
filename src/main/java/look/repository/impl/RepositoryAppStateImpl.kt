/*
 * Persists AppState as JSON under the APP_STATE key of the key-value store. Saving null deletes
 * that row, and clear simply saves null.
 */
package look.repository.impl

import look.data.database.DBValues
import look.data.database.ProviderDB
import look.data.database.db.store.KeyValueStoreQueries
import look.model.AppState
import look.network.util.JsonUtil
import look.repository.RepositoryAppState
import look.utils.kodein
import org.kodein.di.erased.instance

class RepositoryAppStateImpl: RepositoryAppState {
    private val providerDB: ProviderDB by kodein.instance()
    private val jsonUtil: JsonUtil by kodein.instance()

    /**
     * The getter looks up the database on every access, so a database that appears later is picked
     * up; while it is null, calls do nothing.
     */
    private val query: KeyValueStoreQueries? get() = providerDB.db?.keyValueStoreQueries


    override fun getState(): AppState? {
        // parseOrNull receives null when the database or row is missing, and this method then
        // returns null.
        return jsonUtil.parseOrNull(AppState.serializer(), query?.selectOne(DBValues.KeyEnum.APP_STATE)?.executeAsOneOrNull()?.value_)
    }

    override fun saveState(state: AppState?) {
        state?.let {
            query?.insertValue(DBValues.KeyEnum.APP_STATE, jsonUtil.stringify(AppState.serializer(), it))
        } ?: run {
            query?.delete(DBValues.KeyEnum.APP_STATE)
        }
    }

    override fun clear() {
        saveState(null)
    }
}
