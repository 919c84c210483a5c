/*
 * Declares the queries over WidgetStatisticStore rows: clear all, insert one, select all, or
 * select by widgetId.
 */
package look.data.database.db.store

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface WidgetStatisticStoreQueries : Transacter {
  fun removeAll()

  fun insertValue(
    widgetId: String,
    showTime: Long,
    showTotal: Long
  )

  fun selectAll(): Query<WidgetStatisticStore>

  /**
   * Each select has a second form that hands the three column values to the caller's mapper,
   * producing any non-null type T.
   */
  fun <T : Any> selectAll(mapper: (
    widgetId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T>

  /**
   * The result is a Query, so it must still be executed; when no row matches, executeAsOneOrNull
   * gives null.
   */
  fun selectOne(widgetId: String): Query<WidgetStatisticStore>

  fun <T : Any> selectOne(widgetId: String, mapper: (
    widgetId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T>
}
