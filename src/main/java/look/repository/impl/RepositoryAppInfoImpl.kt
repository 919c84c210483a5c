/*
 * Persists AppInfo as JSON under the APP_INFO key of the key-value store. Saving null deletes that
 * row, and clear simply saves null.
 */
package look.repository.impl

import look.data.database.DBValues
import look.data.database.ProviderDB
import look.data.database.db.store.KeyValueStoreQueries
import look.model.AppInfo
import look.network.util.JsonUtil
import look.repository.RepositoryAppInfo
import look.utils.kodein
import org.kodein.di.erased.instance

class RepositoryAppInfoImpl: RepositoryAppInfo {
    private val providerDB: ProviderDB by kodein.instance()
    private val jsonUtil: JsonUtil by kodein.instance()

    /**
     * The getter looks up the database on every access, so a database that appears later is picked
     * up; while it is null, calls do nothing.
     */
    private val query: KeyValueStoreQueries? get() = providerDB.db?.keyValueStoreQueries


    override fun getInfo(): AppInfo? {
        // parseOrNull receives null when the database or row is missing, and this method then
        // returns null.
        return jsonUtil.parseOrNull(AppInfo.serializer(), query?.selectOne(DBValues.KeyEnum.APP_INFO)?.executeAsOneOrNull()?.value_)
    }

    override fun saveInfo(info: AppInfo?) {
        info?.let {
            query?.insertValue(DBValues.KeyEnum.APP_INFO, jsonUtil.stringify(AppInfo.serializer(), it))
        } ?: run {
            query?.delete(DBValues.KeyEnum.APP_INFO)
        }
    }

    override fun clear() {
        saveInfo(null)
    }
}
