/*
 * Declares the queries over ScreenshotsStore rows: delete one by localId or all, insert one, and
 * select all or by localId.
 */
package look.data.database.db.store

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface ScreenshotStoreQueries : Transacter {
  fun remove(localId: String)

  fun removeAll()

  /**
   * localId, folder and actualTime are required; serverId, plannedLabel and plannedTime may be
   * null.
   */
  fun insertValue(
    localId: String,
    folder: String,
    actualTime: String,
    serverId: String?,
    plannedLabel: String?,
    plannedTime: Double?
  )

  fun selectAll(): Query<ScreenshotsStore>

  /**
   * Each select has a second form that passes the six column values, nullables included, to the
   * caller's mapper, producing any non-null type T.
   */
  fun <T : Any> selectAll(mapper: (
    localId: String,
    folder: String,
    actualTime: String,
    serverId: String?,
    plannedLabel: String?,
    plannedTime: Double?
  ) -> T): Query<T>

  /**
   * The result is a Query that must still be executed; when no row matches, executeAsOneOrNull
   * gives null.
   */
  fun selectOne(localId: String): Query<ScreenshotsStore>

  fun <T : Any> selectOne(localId: String, mapper: (
    localId: String,
    folder: String,
    actualTime: String,
    serverId: String?,
    plannedLabel: String?,
    plannedTime: Double?
  ) -> T): Query<T>
}
