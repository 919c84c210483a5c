/*
 * Implements the DownloadItemsStore queries on top of an SqlDriver, with three reads (one row by
 * itemId, all rows, rows of one type) and four writes (upsert, delete by id, delete by type,
 * delete all). Each read returns a Query tied to one of three copy-on-write lists. Each write runs
 * its statement and then passes all three lists to notifyQueries, so any open read is told to run
 * again. Reads map every row by column position (itemId, type, fails, status), reading the two
 * numbers as Long and narrowing them to Int.
 */
package look.data.database.db.lookmpp

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import look.data.database.db.store.DownloadItemsStore
import look.data.database.db.store.DownloadItemsStoreQueries

internal class DownloadItemsStoreQueriesImpl(
  private val database: LookDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), DownloadItemsStoreQueries {
  /**
   * Shared by every SelectOneQuery made here; each write passes this list to notifyQueries so
   * those queries learn their result may have changed.
   */
  internal val selectOne: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  internal val selectTypes: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column indexes 0 to 3 assume the table's column order, since the SQL is SELECT *; the !! turns
   * a NULL column into a NullPointerException rather than a null argument.
   */
  override fun <T : Any> selectOne(itemId: String, mapper: (
    itemId: String,
    type: String,
    fails: Int,
    status: Int
  ) -> T): Query<T> = SelectOneQuery(itemId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!.toInt(),
      cursor.getLong(3)!!.toInt()
    )
  }

  override fun selectOne(itemId: String): Query<DownloadItemsStore> = selectOne(itemId) { itemId_, type, fails, status ->
    DownloadItemsStore(
      itemId_,
      type,
      fails,
      status
    )
  }

  /**
   * Binds no arguments, so it uses the plain Query constructor with the SQL text instead of a
   * private subclass.
   */
  override fun <T : Any> selectAll(mapper: (
    itemId: String,
    type: String,
    fails: Int,
    status: Int
  ) -> T): Query<T> = Query(-246733597, selectAll, driver, "DownloadItemsStore.sq", "selectAll", """
  |SELECT *
  |FROM DownloadItemsStore
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!.toInt(),
      cursor.getLong(3)!!.toInt()
    )
  }

  override fun selectAll(): Query<DownloadItemsStore> = selectAll { itemId, type, fails, status ->
    DownloadItemsStore(
      itemId,
      type,
      fails,
      status
    )
  }

  override fun <T : Any> selectTypes(type: String, mapper: (
    itemId: String,
    type: String,
    fails: Int,
    status: Int
  ) -> T): Query<T> = SelectTypesQuery(type) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!.toInt(),
      cursor.getLong(3)!!.toInt()
    )
  }

  override fun selectTypes(type: String): Query<DownloadItemsStore> = selectTypes(type) { itemId, type_, fails, status ->
    DownloadItemsStore(
      itemId,
      type_,
      fails,
      status
    )
  }

  override fun insertValue(
    itemId: String,
    type: String,
    fails: Int,
    status: Int
  ) {
    // INSERT OR REPLACE makes this an upsert: on a uniqueness conflict SQLite deletes the old row
    // and writes this one. fails and status are widened to Long to bind, and the selects narrow
    // them back with toInt.
    driver.execute(-1187318634, """
        |INSERT OR REPLACE INTO DownloadItemsStore (itemId, type, fails, status)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(1, itemId)
          bindString(2, type)
          bindLong(3, fails.toLong())
          bindLong(4, status.toLong())
        }
    // All three lists are notified because adding or replacing any row can change every select's
    // result; without this, observers would keep stale rows.
    notifyQueries(-1187318634, {database.downloadItemsStoreQueries.selectTypes + database.downloadItemsStoreQueries.selectAll + database.downloadItemsStoreQueries.selectOne})
  }

  override fun remove(itemId: String) {
    driver.execute(-1390859418, """
        |DELETE
        |FROM DownloadItemsStore
        |WHERE itemId = ?
        """.trimMargin(), 1) {
          bindString(1, itemId)
        }
    notifyQueries(-1390859418, {database.downloadItemsStoreQueries.selectTypes + database.downloadItemsStoreQueries.selectAll + database.downloadItemsStoreQueries.selectOne})
  }

  /**
   * Deletes every row whose type matches; if no row matches, nothing is removed but queries are
   * still notified.
   */
  override fun removeTypes(type: String) {
    driver.execute(-1378849613, """
        |DELETE
        |FROM DownloadItemsStore
        |WHERE type = ?
        """.trimMargin(), 1) {
          bindString(1, type)
        }
    notifyQueries(-1378849613, {database.downloadItemsStoreQueries.selectTypes + database.downloadItemsStoreQueries.selectAll + database.downloadItemsStoreQueries.selectOne})
  }

  override fun removeAll() {
    driver.execute(-1543351205, """
        |DELETE
        |FROM DownloadItemsStore
        """.trimMargin(), 0)
    notifyQueries(-1543351205, {database.downloadItemsStoreQueries.selectTypes + database.downloadItemsStoreQueries.selectAll + database.downloadItemsStoreQueries.selectOne})
  }

  /**
   * Keeps itemId so that each re-execution after a notification binds the same id; LIMIT 1 means
   * at most one row comes back.
   */
  private inner class SelectOneQuery<out T : Any>(
    val itemId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOne, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-246720088, """
    |SELECT *
    |FROM DownloadItemsStore
    |WHERE itemId = ?
    |LIMIT 1
    """.trimMargin(), 1) {
        bindString(1, itemId)
      }

    override fun toString(): String = "DownloadItemsStore.sq:selectOne"
  }

  /**
   * Same pattern as SelectOneQuery, but with no LIMIT, so every row of the given type is returned,
   * and none if the type is absent.
   */
  private inner class SelectTypesQuery<out T : Any>(
    val type: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectTypes, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-869844165, """
    |SELECT *
    |FROM DownloadItemsStore
    |WHERE type = ?
    """.trimMargin(), 1) {
        bindString(1, type)
      }

    override fun toString(): String = "DownloadItemsStore.sq:selectTypes"
  }
}
