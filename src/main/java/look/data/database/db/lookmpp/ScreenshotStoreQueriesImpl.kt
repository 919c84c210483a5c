/*
 * Runs the SQL for the ScreenshotsStore table through a SqlDriver: two reads (one row by localId,
 * or every row) and three writes (upsert, delete one, delete all). Each read is returned as a
 * Query that joins the selectOne or selectAll listener list while it is observed. Each write
 * executes, then calls notifyQueries with both lists, taken from database.screenshotStoreQueries,
 * so observers of either read re-run.
 */
package look.data.database.db.lookmpp

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import look.data.database.db.store.ScreenshotStoreQueries
import look.data.database.db.store.ScreenshotsStore

internal class ScreenshotStoreQueriesImpl(
  private val database: LookDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ScreenshotStoreQueries {
  /**
   * Queries built by SelectOneQuery share this list, so one write notifies every selectOne
   * observer whatever its localId.
   */
  internal val selectOne: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Columns are read by position, so the mapper depends on the table's column order; a NULL in the
   * first three columns throws at the !!.
   */
  public override fun <T : Any> selectOne(localId: String,
      mapper: (
    localId: String,
    folder: String,
    actualTime: String,
    serverId: String?,
    plannedLabel: String?,
    plannedTime: Double?
  ) -> T): Query<T> = SelectOneQuery(localId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getDouble(5)
    )
  }

  /**
   * Uses the generic overload with the ScreenshotsStore constructor as the mapper, so the
   * positional reads above stay in one place.
   */
  public override fun selectOne(localId: String): Query<ScreenshotsStore> = selectOne(localId) {
      localId_, folder, actualTime, serverId, plannedLabel, plannedTime ->
    ScreenshotsStore(
      localId_,
      folder,
      actualTime,
      serverId,
      plannedLabel,
      plannedTime
    )
  }

  public override fun <T : Any> selectAll(mapper: (
    localId: String,
    folder: String,
    actualTime: String,
    serverId: String?,
    plannedLabel: String?,
    plannedTime: Double?
  ) -> T): Query<T> = Query(244644647, selectAll, driver, "ScreenshotStore.sq", "selectAll",
      """
      |SELECT *
      |FROM ScreenshotsStore
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getDouble(5)
    )
  }

  public override fun selectAll(): Query<ScreenshotsStore> = selectAll { localId, folder,
      actualTime, serverId, plannedLabel, plannedTime ->
    ScreenshotsStore(
      localId,
      folder,
      actualTime,
      serverId,
      plannedLabel,
      plannedTime
    )
  }

  public override fun insertValue(
    localId: String,
    folder: String,
    actualTime: String,
    serverId: String?,
    plannedLabel: String?,
    plannedTime: Double?
  ) {
    // On a conflict with a uniqueness constraint, INSERT OR REPLACE deletes the old row and writes
    // the new one, so repeating an insert behaves as an update rather than failing.
    driver.execute(-1419228710, """
    |INSERT OR REPLACE INTO ScreenshotsStore (localId, folder, actualTime, serverId, plannedLabel, plannedTime)
    |VALUES (?, ?, ?, ?, ?, ?)
    """.trimMargin(), 6) {
          bindString(1, localId)
          bindString(2, folder)
          bindString(3, actualTime)
          // A null serverId, plannedLabel or plannedTime is bound as SQL NULL.
          bindString(4, serverId)
          bindString(5, plannedLabel)
          bindDouble(6, plannedTime)
        }
    // Reuses the statement's identifier, and takes the lists from database rather than this, so
    // notification reaches the lists that database's read queries registered with.
    notifyQueries(-1419228710, {database.screenshotStoreQueries.selectAll +
        database.screenshotStoreQueries.selectOne})
  }

  public override fun remove(localId: String) {
    driver.execute(1895078818, """
    |DELETE
    |FROM ScreenshotsStore
    |WHERE localId = ?
    """.trimMargin(), 1) {
          bindString(1, localId)
        }
    notifyQueries(1895078818, {database.screenshotStoreQueries.selectAll +
        database.screenshotStoreQueries.selectOne})
  }

  public override fun removeAll() {
    // Takes zero parameters, so no binder is passed.
    driver.execute(-1051972961, """DELETE
|FROM ScreenshotsStore""".trimMargin(), 0)
    notifyQueries(-1051972961, {database.screenshotStoreQueries.selectAll +
        database.screenshotStoreQueries.selectOne})
  }

  /**
   * Keeps localId so that each re-run after a notification binds the same key again.
   */
  private inner class SelectOneQuery<out T : Any>(
    public val localId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOne, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(244658156, """
        |SELECT *
        |FROM ScreenshotsStore
        |WHERE localId = ?
        |LIMIT 1
        """.trimMargin(), 1) {
          bindString(1, localId)
        }

    public override fun toString(): String = "ScreenshotStore.sq:selectOne"
  }
}
