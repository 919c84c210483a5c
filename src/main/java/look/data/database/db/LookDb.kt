/*
 * Declares the database as one Transacter that exposes a query object for each store table. The
 * companion's Schema and invoke both resolve through lookmpp extensions on LookDb::class, so
 * callers never name the implementation. Construction needs a KeyValueStore adapter because that
 * table has an adapted column.
 */
package look.data.database.db

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import look.data.database.db.lookmpp.newInstance
import look.data.database.db.lookmpp.schema
import look.data.database.db.store.ContentStatisticStoreQueries
import look.data.database.db.store.CycleStatisticStoreQueries
import look.data.database.db.store.DownloadItemsStoreQueries
import look.data.database.db.store.KeyValueStore
import look.data.database.db.store.KeyValueStoreQueries
import look.data.database.db.store.ScreenshotStoreQueries
import look.data.database.db.store.ScriptStatisticStoreQueries
import look.data.database.db.store.WidgetStatisticStoreQueries

interface LookDb : Transacter {

  val contentStatisticStoreQueries: ContentStatisticStoreQueries

  val cycleStatisticStoreQueries: CycleStatisticStoreQueries

  val downloadItemsStoreQueries: DownloadItemsStoreQueries

  val keyValueStoreQueries: KeyValueStoreQueries

  val screenshotStoreQueries: ScreenshotStoreQueries

  val scriptStatisticStoreQueries: ScriptStatisticStoreQueries

  val widgetStatisticStoreQueries: WidgetStatisticStoreQueries

  companion object {
    /**
     * Evaluated on every access, returning the schema that creates the tables on a driver.
     */
    val Schema: SqlDriver.Schema
      get() = LookDb::class.schema

    /**
     * Each call builds a new instance bound to the given driver.
     */
    operator fun invoke(
      driver: SqlDriver,
      keyValueStoreAdapter: KeyValueStore.Adapter,
    ): LookDb = LookDb::class.newInstance(
      driver,
      keyValueStoreAdapter,
    )
  }
}
