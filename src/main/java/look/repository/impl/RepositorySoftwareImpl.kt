/*
 * Keeps the latest SoftwareVersion as JSON under the SOFTWARE_VERSION key of the key-value store,
 * with a copy cached in memory. The first read loads and caches it, updates set the cache and then
 * save or delete the row, and clear empties both.
 */
package look.repository.impl

import look.data.database.DBValues.KeyEnum
import look.data.database.ProviderDB
import look.data.database.db.store.KeyValueStoreQueries
import look.model.SoftwareVersion
import look.network.util.JsonUtil
import look.repository.RepositorySoftware
import look.utils.kodein
import org.kodein.di.erased.instance

internal class RepositorySoftwareImpl: RepositorySoftware {
	private val jsonUtil: JsonUtil by kodein.instance()
	private val providerDB: ProviderDB by kodein.instance()
	private var data: SoftwareVersion? = null
	
	private val query: KeyValueStoreQueries? get() = providerDB.db?.keyValueStoreQueries
	
	/**
	 * While the cache is null, for example when nothing is stored, each access reads the database
	 * again.
	 */
	override val latestSoftwareVersion: SoftwareVersion? get() = data ?: read()
	
	override fun updateLatestSoftwareVersion(software: SoftwareVersion?) {
		if (data != software) write(software.apply { data = this })
	}
	
	override fun clear() {
		data = null
		delete()
	}
	
	private fun read(): SoftwareVersion? {
		query?.selectOne(KeyEnum.SOFTWARE_VERSION)?.executeAsOneOrNull()?.value_?.also {
			return jsonUtil.parse(SoftwareVersion.serializer(), it).apply { data = this }
		} ?: return null
	}
	
	private fun write(data: SoftwareVersion?) {
		// A null version removes the stored row rather than saving anything.
		data?.also {
			query?.insertValue(
					key = KeyEnum.SOFTWARE_VERSION,
					value_ = jsonUtil.stringify(SoftwareVersion.serializer(), it)
			)
		} ?: delete()
	}
	
	private fun delete() {
		query?.delete(KeyEnum.SOFTWARE_VERSION)
	}
}
