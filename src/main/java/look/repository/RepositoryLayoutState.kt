/*
 * Keeps the layout state as JSON text in a single key-value row of the database under
 * LAYOUT_STATE; writing null deletes that row, and clearing goes through the same path.
 */
package look.repository

import look.data.database.DBValues
import look.data.database.ProviderDB
import look.network.util.JsonUtil
import look.utils.kodein
import look.utils.layout.LayoutData

import org.kodein.di.erased.instance

class RepositoryLayoutState {

    private val providerDB by kodein.instance<ProviderDB>()
    private val jsonUtil by kodein.instance<JsonUtil>()

    fun readState(): LayoutData.State? {
        // The chain hands null to parseOrNull when providerDB.db is null or no row exists.
        return jsonUtil.parseOrNull(
            LayoutData.State.serializer(),
            providerDB.db
                ?.keyValueStoreQueries
                ?.selectOne(DBValues.KeyEnum.LAYOUT_STATE)
                ?.executeAsOneOrNull()
                ?.value_
        )
    }

    fun writeState(state: LayoutData.State?) {
        // Falls back to deleting the stored state when there is nothing to write
        state?.let {
            providerDB.db
                ?.keyValueStoreQueries
                ?.insertValue(
                    DBValues.KeyEnum.LAYOUT_STATE, jsonUtil.stringify(LayoutData.State.serializer(), it)
                )
        } ?: providerDB.db
            ?.keyValueStoreQueries
            ?.delete(DBValues.KeyEnum.LAYOUT_STATE)
    }

    /**
     * Same as writeState(null), which deletes the stored row.
     */
    fun clearState() = writeState(null)

}
