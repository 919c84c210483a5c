/*
 * Declares the queries over ContentStatisticStore rows: clear all, insert one, select all, or
 * select by contentId.
 */
package look.data.database.db.store

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface ContentStatisticStoreQueries : Transacter {
  fun removeAll()

  fun insertValue(
    contentId: String,
    showTime: Long,
    showTotal: Long
  )

  fun selectAll(): Query<ContentStatisticStore>

  /**
   * Each select has a second form that hands the three column values to the caller's mapper,
   * producing any non-null type T.
   */
  fun <T : Any> selectAll(mapper: (
    contentId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T>

  /**
   * The result is a Query, so it must still be executed; when no row matches, executeAsOneOrNull
   * gives null.
   */
  fun selectOne(contentId: String): Query<ContentStatisticStore>

  fun <T : Any> selectOne(contentId: String, mapper: (
    contentId: String,
    showTime: Long,
    showTotal: Long
  ) -> T): Query<T>
}
