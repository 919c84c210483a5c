/*
 * Stores per-script statistics (scriptId, showTime, showTotal) in the ScriptStatisticStore table
 * through a SqlDriver. Reads return Query objects that map each cursor row, by column position,
 * into either a caller-supplied mapper or a ScriptStatisticStore. Each query is built on the
 * selectOne or selectAll list. After insertValue or removeAll runs its statement, it passes both
 * lists to notifyQueries, so existing selectOne and selectAll queries are notified after every
 * write.
 */
package look.data.database.db.lookmpp

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import look.data.database.db.store.ScriptStatisticStore
import look.data.database.db.store.ScriptStatisticStoreQueries

internal class ScriptStatisticStoreQueriesImpl(
  private val database: LookDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ScriptStatisticStoreQueries {
  /**
   * Every SelectOneQuery is built on this list, whatever its scriptId, so any write notifies all
   * of them, not only the one for the changed row.
   */
  internal val selectOne: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The mapper reads columns 0 to 2 as scriptId, showTime and showTotal, which relies on SELECT *
   * returning them in that order; a null column would throw at !!.
   */
  public override fun <T : Any> selectOne(scriptId: String, mapper: (
    scriptId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T> = SelectOneQuery(scriptId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }

  public override fun selectOne(scriptId: String): Query<ScriptStatisticStore> = selectOne(scriptId)
      { scriptId_, showTime, showTotal ->
    ScriptStatisticStore(
      scriptId_,
      showTime,
      showTotal
    )
  }

  public override fun <T : Any> selectAll(mapper: (
    scriptId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T> = Query(289688336, selectAll, driver, "ScriptStatisticStore.sq", "selectAll",
      """
  |SELECT *
  |FROM ScriptStatisticStore
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }

  public override fun selectAll(): Query<ScriptStatisticStore> = selectAll { scriptId, showTime,
      showTotal ->
    ScriptStatisticStore(
      scriptId,
      showTime,
      showTotal
    )
  }

  public override fun insertValue(
    scriptId: String,
    showTime: Long,
    showTotal: Long
  ) {
    // The same number is passed to driver.execute here and to notifyQueries below.
    driver.execute(-1081916541,
        """
    |INSERT OR REPLACE INTO ScriptStatisticStore (scriptId, showTime, showTotal)
    |VALUES (?, ?, ?)
    """.trimMargin(), 3) {
          bindString(1, scriptId)
          bindLong(2, showTime)
          bindLong(3, showTotal)
        }
    notifyQueries(-1081916541) {
      database.scriptStatisticStoreQueries.selectAll + database.scriptStatisticStoreQueries.selectOne
    }
  }

  /**
   * With no WHERE clause, every row is deleted.
   */
  public override fun removeAll() {
    driver.execute(-1006929272,
        """
    |DELETE
    |FROM ScriptStatisticStore
    """.trimMargin(), 0)
    notifyQueries(-1006929272) {
      database.scriptStatisticStoreQueries.selectAll + database.scriptStatisticStoreQueries.selectOne
    }
  }

  /**
   * Keeps scriptId so that each re-execution binds the same value at parameter 1; LIMIT 1 yields
   * at most one row.
   */
  private inner class SelectOneQuery<out T : Any>(
    public val scriptId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOne, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(289701845,
        """
    |SELECT *
    |FROM ScriptStatisticStore
    |WHERE scriptId = ?
    |LIMIT 1
    """.trimMargin(), 1) {
      bindString(1, scriptId)
    }

    public override fun toString(): String = "ScriptStatisticStore.sq:selectOne"
  }
}
