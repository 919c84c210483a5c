/*
 * Stores ScreenshotData records in the screenshot table and maps rows back to the same type. A
 * planned schedule item is flattened into a label column and a millisecond time column, then
 * rebuilt on read. With no database, writes do nothing and reads give null or an empty list.
 */
package look.repository.impl

import com.soywiz.klock.DateTimeSpan
import look.data.database.ProviderDB
import look.data.database.db.store.ScreenshotStoreQueries
import look.data.database.db.store.ScreenshotsStore
import look.repository.RepositoryScreenshots
import look.utils.kodein
import look.utils.screenshot.ScreenshotData
import look.utils.screenshot.ScreenshotScheduleItem
import org.kodein.di.erased.instance

internal class RepositoryScreenshotsImpl: RepositoryScreenshots {
	private val providerDB: ProviderDB by kodein.instance()
	private val query: ScreenshotStoreQueries? get() = providerDB.db?.screenshotStoreQueries
	
	override fun get(id: String): ScreenshotData? =
			query?.selectOne(id)?.executeAsOneOrNull()?.let(::convert)
	
	override fun add(data: ScreenshotData) {
		// Only the time-span part of the planned time is saved, as milliseconds; a 1.5 second span
		// becomes 1500.0.
		query?.insertValue(
				localId = data.localId,
				folder = data.folder,
				actualTime = data.actualTime,
				serverId = data.serverId,
				plannedLabel = data.plannedItem?.plannedLabel,
				plannedTime = data.plannedItem?.plannedTime?.timeSpan?.milliseconds
		)
	}
	
	override fun getAll(): List<ScreenshotData> =
			query?.selectAll()?.executeAsList()?.map(::convert) ?: emptyList()
	
	override fun remove(id: String) {
		query?.remove(id)
	}
	
	override fun removeAll() {
		query?.removeAll()
	}
	
	private fun convert(data: ScreenshotsStore) = ScreenshotData(
			localId = data.localId,
			folder = data.folder,
			actualTime = data.actualTime,
			serverId = data.serverId,
			plannedItem = data.plannedLabel?.let {
				// Built only when a label was stored; a stored label with no time gets a zero
				// span.
				ScreenshotScheduleItem(
						plannedLabel = it,
						plannedTime = DateTimeSpan(milliseconds = data.plannedTime ?: 0.0)
				)
			}
	)
}
