/*
 * Declares the queries over DownloadItemsStore rows, which can be read or deleted one at a time by
 * itemId, as a group by type, or all at once.
 */
package look.data.database.db.store

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface DownloadItemsStoreQueries : Transacter {
  fun removeAll()

  /**
   * Deletes every row whose type equals the given string, leaving rows of other types in place.
   */
  fun removeTypes(type: String)

  fun remove(itemId: String)

  /**
   * Since this extends Transacter, callers can wrap several inserts and removals in one
   * transaction.
   */
  fun insertValue(
    itemId: String,
    type: String,
    fails: Int,
    status: Int
  )

  fun selectAll(): Query<DownloadItemsStore>

  fun <T : Any> selectAll(mapper: (
    itemId: String,
    type: String,
    fails: Int,
    status: Int
  ) -> T): Query<T>

  fun selectOne(itemId: String): Query<DownloadItemsStore>

  fun <T : Any> selectOne(itemId: String, mapper: (
    itemId: String,
    type: String,
    fails: Int,
    status: Int
  ) -> T): Query<T>

  /**
   * Returns only the rows with the given type; the mapper form passes their four column values to
   * the caller's mapper.
   */
  fun selectTypes(type: String): Query<DownloadItemsStore>

  fun <T : Any> selectTypes(type: String, mapper: (
    itemId: String,
    type: String,
    fails: Int,
    status: Int
  ) -> T): Query<T>
}
