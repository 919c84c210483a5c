/*
 * Connects each store's query object to one SqlDriver and holds the key adapter that the key-value
 * queries use to encode keys. The nested Schema creates all seven tables for a new database at
 * version 5. Its migrate method brings older databases forward step by step. A step runs when the
 * old version is at or below its threshold and the new version is above it, so a jump from 2 to 5
 * runs all three steps in order.
 */
package look.data.database.db.lookmpp

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import look.data.database.db.LookDb
import look.data.database.db.store.KeyValueStore

internal class LookDbImpl(
  driver: SqlDriver,
  internal val keyValueStoreAdapter: KeyValueStore.Adapter
) : TransacterImpl(driver), LookDb {
  /**
   * Each queries object gets this instance, so it can reach keyValueStoreAdapter and the query
   * lists of other stores, such as database.keyValueStoreQueries.selectOne.
   */
  public override val contentStatisticStoreQueries: ContentStatisticStoreQueriesImpl =
      ContentStatisticStoreQueriesImpl(this, driver)

  public override val cycleStatisticStoreQueries: CycleStatisticStoreQueriesImpl =
      CycleStatisticStoreQueriesImpl(this, driver)

  public override val downloadItemsStoreQueries: DownloadItemsStoreQueriesImpl =
      DownloadItemsStoreQueriesImpl(this, driver)

  public override val keyValueStoreQueries: KeyValueStoreQueriesImpl =
      KeyValueStoreQueriesImpl(this, driver)

  public override val screenshotStoreQueries: ScreenshotStoreQueriesImpl =
      ScreenshotStoreQueriesImpl(this, driver)

  public override val scriptStatisticStoreQueries: ScriptStatisticStoreQueriesImpl =
      ScriptStatisticStoreQueriesImpl(this, driver)

  public override val widgetStatisticStoreQueries: WidgetStatisticStoreQueriesImpl =
      WidgetStatisticStoreQueriesImpl(this, driver)

  public object Schema : SqlDriver.Schema {
    // Matches the last migrate step, which runs for any newVersion above 4.
    public override val version: Int
      get() = 5

    // Every statement uses IF NOT EXISTS, so running create on a database that already has some of
    // these tables leaves those tables and their rows untouched.
    public override fun create(driver: SqlDriver): Unit {
      driver.execute(null, """CREATE TABLE IF NOT EXISTS ScreenshotsStore (
      |  localId TEXT NOT NULL PRIMARY KEY,
      |  folder TEXT NOT NULL,
      |  actualTime TEXT NOT NULL,
      |  serverId TEXT,
      |  plannedLabel TEXT,
      |  plannedTime REAL
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS CycleStatisticStore (
      |  cycleId TEXT NOT NULL PRIMARY KEY,
      |  showTime INTEGER NOT NULL,
      |  showTotal INTEGER NOT NULL
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS DownloadItemsStore (
      |  itemId TEXT NOT NULL PRIMARY KEY,
      |  type TEXT NOT NULL,
      |  fails INTEGER NOT NULL,
      |  status INTEGER NOT NULL
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS WidgetStatisticStore (
      |  widgetId TEXT NOT NULL PRIMARY KEY,
      |  showTime INTEGER NOT NULL,
      |  showTotal INTEGER NOT NULL
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS keyValueStore (
      |  key TEXT NOT NULL PRIMARY KEY,
      |  value TEXT
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS ScriptStatisticStore (
      |  scriptId TEXT NOT NULL PRIMARY KEY,
      |  showTime INTEGER NOT NULL,
      |  showTotal INTEGER NOT NULL
      |)""".trimMargin(), 0)
      driver.execute(null, """CREATE TABLE IF NOT EXISTS ContentStatisticStore (
      |  contentId TEXT NOT NULL PRIMARY KEY,
      |  showTime INTEGER NOT NULL,
      |  showTotal INTEGER NOT NULL
      |)""".trimMargin(), 0)
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ): Unit {
      // Example: with oldVersion 2 and newVersion 5, this check and both checks below pass, so
      // DownloadItemsStore, CycleStatisticStore and ScriptStatisticStore are created in that
      // order.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, """CREATE TABLE IF NOT EXISTS DownloadItemsStore (
        |  itemId TEXT NOT NULL PRIMARY KEY,
        |  type TEXT NOT NULL,
        |  fails INTEGER NOT NULL,
        |  status INTEGER NOT NULL
        |)""".trimMargin(), 0)
        driver.execute(null, "DROP TABLE ContentFailsStore", 0)
        driver.execute(null, "DROP TABLE ContentStatusStore", 0)
      }
      // The DDL here matches the one in create, so an upgraded database ends up with the same
      // CycleStatisticStore as a new one.
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(null, """CREATE TABLE IF NOT EXISTS CycleStatisticStore (
        |  cycleId TEXT NOT NULL PRIMARY KEY,
        |  showTime INTEGER NOT NULL,
        |  showTotal INTEGER NOT NULL
        |)""".trimMargin(), 0)
      }
      // Starting from version 4, only this step runs; starting from version 5, no step runs.
      if (oldVersion <= 4 && newVersion > 4) {
        driver.execute(null, """CREATE TABLE IF NOT EXISTS ScriptStatisticStore (
        |  scriptId TEXT NOT NULL PRIMARY KEY,
        |  showTime INTEGER NOT NULL,
        |  showTotal INTEGER NOT NULL
        |)""".trimMargin(), 0)
      }
    }
  }
}
