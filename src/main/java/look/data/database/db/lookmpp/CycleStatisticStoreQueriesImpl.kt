/*
 * Reads and writes rows of the CycleStatisticStore table through an SqlDriver, each row holding a
 * cycleId string and two longs. The select methods build lazy Query objects that map cursor
 * columns 0, 1 and 2 into either a caller-supplied mapper or a CycleStatisticStore. insertValue
 * and removeAll change the table and then notify the queries registered in both listener lists, so
 * observers re-run.
 */
package look.data.database.db.lookmpp

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import look.data.database.db.store.CycleStatisticStore
import look.data.database.db.store.CycleStatisticStoreQueries

internal class CycleStatisticStoreQueriesImpl(
  private val database: LookDbImpl,
  private val driver: SqlDriver
) : CycleStatisticStoreQueries, TransacterImpl(driver) {
  /**
   * Observed selectOne queries register in this list, and writes hand it to notifyQueries.
   */
  internal val selectOne: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The !! calls assert that no column comes back null, so a null value throws instead of reaching
   * the mapper.
   */
  override fun <T : Any> selectOne(cycleId: String, mapper: (
    cycleId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T> = SelectOneQuery(cycleId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }

  override fun selectOne(cycleId: String): Query<CycleStatisticStore> = selectOne(cycleId) {
      cycleId_, showTime, showTotal ->
    CycleStatisticStore(
      cycleId_,
      showTime,
      showTotal
    )
  }

  override fun <T : Any> selectAll(mapper: (
    cycleId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T> = Query(
      1236818507, selectAll,
      driver, "CycleStatisticStore.sq", "selectAll",
      "SELECT *\nFROM CycleStatisticStore"
      ) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }

  override fun selectAll(): Query<CycleStatisticStore> = selectAll { cycleId, showTime, showTotal
      ->
    CycleStatisticStore(
      cycleId,
      showTime,
      showTotal
    )
  }

  override fun insertValue(
    cycleId: String,
    showTime: Long,
    showTotal: Long
  ) {
    // INSERT OR REPLACE deletes any row that conflicts on a unique or primary key before
    // inserting, so writing the same key twice leaves one row with the newer counts.
    driver.execute(-1422888962, """
        |INSERT OR REPLACE INTO CycleStatisticStore (cycleId, showTime, showTotal)
        |VALUES (?, ?, ?)""".trimMargin(), 3) {
      bindString(1, cycleId)
      bindLong(2, showTime)
      bindLong(3, showTotal)
    }
    // Both lists are notified because one insert can change the results of either query.
    notifyQueries(-1422888962) { database.cycleStatisticStoreQueries.selectAll +
        database.cycleStatisticStoreQueries.selectOne }
  }

  override fun removeAll() {
    driver.execute(-59799101, """DELETE
        |FROM CycleStatisticStore""".trimMargin(), 0)
    notifyQueries(-59799101) { database.cycleStatisticStoreQueries.selectAll +
        database.cycleStatisticStoreQueries.selectOne }
  }

  private inner class SelectOneQuery<out T : Any>(
    val cycleId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOne, mapper) {
    /**
     * LIMIT 1 returns at most one row, even if several rows share the cycleId.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1236832016, """
    |SELECT *
    |FROM CycleStatisticStore
    |WHERE cycleId = ?
    |LIMIT 1""".trimMargin(), 1) {
      bindString(1, cycleId)
    }

    override fun toString(): String = "CycleStatisticStore.sq:selectOne"
  }
}
