/*
 * Declares the queries over ScriptStatisticStore rows: clear all, insert one, select all, or
 * select by scriptId.
 */
package look.data.database.db.store

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface ScriptStatisticStoreQueries : Transacter {
  fun removeAll()

  fun insertValue(
    scriptId: String,
    showTime: Long,
    showTotal: Long
  )

  fun selectAll(): Query<ScriptStatisticStore>

  /**
   * Each select has a second form that hands the three column values to the caller's mapper,
   * producing any non-null type T.
   */
  fun <T : Any> selectAll(mapper: (
    scriptId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T>

  /**
   * The result is a Query, so it must still be executed; when no row matches, executeAsOneOrNull
   * gives null.
   */
  fun selectOne(scriptId: String): Query<ScriptStatisticStore>

  fun <T : Any> selectOne(scriptId: String, mapper: (
    scriptId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T>
}
