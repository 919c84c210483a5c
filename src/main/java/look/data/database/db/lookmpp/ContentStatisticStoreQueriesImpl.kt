/*
 * Implements ContentStatisticStore access: lookup by contentId, listing all rows, upsert and
 * clearing. Reads return Query objects whose listeners are kept in the selectOne or selectAll
 * lists. Each write runs its SQL through the driver and then notifies both lists through the
 * database, so live queries re-run. Mappers read columns by position, so SELECT * depends on the
 * column order contentId, showTime, showTotal.
 */
package look.data.database.db.lookmpp

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import look.data.database.db.store.ContentStatisticStore
import look.data.database.db.store.ContentStatisticStoreQueries

internal class ContentStatisticStoreQueriesImpl(
  private val database: LookDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ContentStatisticStoreQueries {
  /**
   * Listeners for every selectOne query, whatever its contentId; copy-on-write lets notification
   * iterate while listeners are added or removed.
   */
  internal val selectOne: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Each !! throws if its column comes back NULL.
   */
  override fun <T : Any> selectOne(contentId: String, mapper: (
    contentId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T> = SelectOneQuery(contentId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }

  override fun selectOne(contentId: String): Query<ContentStatisticStore> = selectOne(contentId) {
      contentId_, showTime, showTotal ->
    ContentStatisticStore(
      contentId_,
      showTime,
      showTotal
    )
  }

  override fun <T : Any> selectAll(mapper: (
    contentId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T> = Query(-303492072, selectAll, driver, "ContentStatisticStore.sq", "selectAll", """
  |SELECT *
  |FROM ContentStatisticStore
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }

  override fun selectAll(): Query<ContentStatisticStore> = selectAll { contentId, showTime,
      showTotal ->
    ContentStatisticStore(
      contentId,
      showTime,
      showTotal
    )
  }

  override fun insertValue(
    contentId: String,
    showTime: Long,
    showTotal: Long
  ) {
    // On a uniqueness conflict, the existing row is replaced instead of the insert failing.
    driver.execute(102361739, """
        |INSERT OR REPLACE INTO ContentStatisticStore (contentId, showTime, showTotal)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, contentId)
          bindLong(2, showTime)
          bindLong(3, showTotal)
        }
    // Wakes every selectOne listener, not only those for this contentId, along with selectAll.
    notifyQueries(102361739) { database.contentStatisticStoreQueries.selectAll + database.contentStatisticStoreQueries.selectOne }
  }

  override fun removeAll() {
    driver.execute(-1600109680, """
        |DELETE
        |FROM ContentStatisticStore
        """.trimMargin(), 0)
    notifyQueries(-1600109680) { database.contentStatisticStoreQueries.selectAll + database.contentStatisticStoreQueries.selectOne }
  }

  private inner class SelectOneQuery<out T : Any>(
    val contentId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOne, mapper) {
    /**
     * Yields at most one row, and an empty cursor when no contentId matches.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-303478563, """
    |SELECT *
    |FROM ContentStatisticStore
    |WHERE contentId = ?
    |LIMIT 1
    """.trimMargin(), 1) {
      bindString(1, contentId)
    }

    override fun toString(): String = "ContentStatisticStore.sq:selectOne"
  }
}
