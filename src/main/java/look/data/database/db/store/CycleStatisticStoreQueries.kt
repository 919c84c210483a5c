/*
 * Declares the queries over CycleStatisticStore rows: clear all, insert one, select all, or select
 * by cycleId.
 */
package look.data.database.db.store

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface CycleStatisticStoreQueries : Transacter {
  fun removeAll()

  fun insertValue(
    cycleId: String,
    showTime: Long,
    showTotal: Long
  )

  fun selectAll(): Query<CycleStatisticStore>

  /**
   * Each select has a second form that hands the three column values to the caller's mapper,
   * producing any non-null type T.
   */
  fun <T : Any> selectAll(mapper: (
    cycleId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T>

  /**
   * The result is a Query, so it must still be executed; when no row matches, executeAsOneOrNull
   * gives null.
   */
  fun selectOne(cycleId: String): Query<CycleStatisticStore>

  fun <T : Any> selectOne(cycleId: String, mapper: (
    cycleId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T>
}
