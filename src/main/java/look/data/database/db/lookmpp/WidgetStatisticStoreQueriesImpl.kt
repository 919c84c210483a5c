/*
 * Reads and writes rows of the WidgetStatisticStore table through an SQLDelight driver, each row
 * holding a widget id and two long values. The select methods return Query objects that register
 * in the selectOne or selectAll lists while they are observed. insertValue and removeAll run their
 * statement and then notify both lists, so live queries re-run. Mapping lambdas turn cursor
 * columns 0–2 into a caller type or WidgetStatisticStore.
 */
package look.data.database.db.lookmpp

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import look.data.database.db.store.WidgetStatisticStore
import look.data.database.db.store.WidgetStatisticStoreQueries

internal class WidgetStatisticStoreQueriesImpl(
  private val database: LookDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), WidgetStatisticStoreQueries {
  /**
   * This one listener list is shared by every SelectOneQuery, whatever its widgetId, so any write
   * notifies all of them.
   */
  internal val selectOne: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  public override fun <T : Any> selectOne(widgetId: String, mapper: (
    String,
    Long,
    Long
  ) -> T): Query<T> = SelectOneQuery(widgetId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }

  public override fun selectOne(widgetId: String): Query<WidgetStatisticStore> = selectOne(widgetId) { widgetId_, showTime, showTotal ->
    WidgetStatisticStore(
      widgetId_,
      showTime,
      showTotal
    )
  }

  public override fun <T : Any> selectAll(mapper: (
    String,
    Long,
    Long
  ) -> T): Query<T> = Query(1_296_145_911, selectAll, driver, "WidgetStatisticStore.sq",
      "selectAll", """
  |SELECT *
  |FROM WidgetStatisticStore
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }

  public override fun selectAll(): Query<WidgetStatisticStore> = selectAll { widgetId, showTime, showTotal ->
    WidgetStatisticStore(
      widgetId,
      showTime,
      showTotal
    )
  }

  public override fun insertValue(
    widgetId: String,
    showTime: Long,
    showTotal: Long
  ) {
    // A row that clashes on a unique key is replaced rather than rejected.
    driver.execute(-243_828_566, """
        |INSERT OR REPLACE INTO WidgetStatisticStore (widgetId, showTime, showTotal)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, widgetId)
          bindLong(2, showTime)
          bindLong(3, showTotal)
        }
    // Both lists are notified because one write can change a single-row result as well as the full
    // list.
    notifyQueries(-243_828_566) { database.widgetStatisticStoreQueries.selectAll + database.widgetStatisticStoreQueries.selectOne }
  }

  public override fun removeAll() {
    driver.execute(-471_697, """
        |DELETE
        |FROM WidgetStatisticStore
        """.trimMargin(), 0)
    notifyQueries(-471_697) { database.widgetStatisticStoreQueries.selectAll + database.widgetStatisticStoreQueries.selectOne }
  }

  private inner class SelectOneQuery<out T : Any>(
    public val widgetId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOne, mapper) {
    /**
     * Each execute runs the statement again with the widgetId captured at construction. LIMIT 1
     * returns at most one row.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(1_296_159_420, """
    |SELECT *
    |FROM WidgetStatisticStore
    |WHERE widgetId = ?
    |LIMIT 1
    """.trimMargin(), 1) {
      bindString(1, widgetId)
    }

    public override fun toString(): String = "WidgetStatisticStore.sq:selectOne"
  }
}
