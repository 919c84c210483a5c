/*
 * Keeps one LabelData as JSON under the LABEL_DATA key of the key-value store, with a copy cached
 * in memory. The first read loads and caches it, updates set the cache and then write or delete
 * the row, and clear empties both.
 */
package look.repository.impl

import look.data.database.DBValues.KeyEnum
import look.data.database.ProviderDB
import look.data.database.db.store.KeyValueStoreQueries
import look.model.LabelData
import look.network.util.JsonUtil
import look.repository.RepositoryLabel
import look.utils.kodein
import org.kodein.di.erased.instance

internal class RepositoryLabelImpl: RepositoryLabel {
	private val jsonUtil: JsonUtil by kodein.instance()
	private val providerDB: ProviderDB by kodein.instance()
	private var data: LabelData? = null
	
	/**
	 * Fetched on each use; with no database, reads give null and writes do nothing.
	 */
	private val query: KeyValueStoreQueries? get() = providerDB.db?.keyValueStoreQueries
	
	override val labelData: LabelData? get() = data ?: read()
	
	override fun updateLabelData(data: LabelData?) {
		if (this.data != data) write(data.apply { this@RepositoryLabelImpl.data = this })
	}
	
	override fun clear() {
		data = null
		delete()
	}
	
	private fun read(): LabelData? {
		query?.selectOne(KeyEnum.LABEL_DATA)?.executeAsOneOrNull()?.value_?.also {
			// The parsed value is cached, so later reads skip the database.
			return jsonUtil.parse(LabelData.serializer(), it).apply { data = this }
		} ?: return null
	}
	
	private fun write(data: LabelData?) {
		data?.also {
			query?.insertValue(
					key = KeyEnum.LABEL_DATA,
					value_ = jsonUtil.stringify(LabelData.serializer(), it)
			)
		} ?: delete()
	}
	
	private fun delete() {
		query?.delete(KeyEnum.LABEL_DATA)
	}
}
