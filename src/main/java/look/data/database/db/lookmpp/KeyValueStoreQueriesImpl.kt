/*
 * Runs the key-value table's SQL through the SqlDriver. insertValue writes or overwrites the row
 * for a key, delete removes it, and selectOne builds a query that is run lazily and reads at most
 * one row. Keys pass through the database's key adapter both ways, so KeyEnum values are stored as
 * text. After each write, notifyQueries refreshes the live queries registered in the selectOne
 * list, so listeners see the change.
 */
package look.data.database.db.lookmpp

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import look.data.database.DBValues.KeyEnum
import look.data.database.db.store.KeyValueStore
import look.data.database.db.store.KeyValueStoreQueries

internal class KeyValueStoreQueriesImpl(
  private val database: LookDbImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), KeyValueStoreQueries {
  /**
   * Shared by every SelectOneQuery and read by notifyQueries after each write to find the queries
   * that need refreshing.
   */
  internal val selectOne: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column 0 is the key, declared NOT NULL in the schema, so the !! holds; column 1 is the value,
   * which may be null.
   */
  public override fun <T : Any> selectOne(key: KeyEnum, mapper: (key: KeyEnum, value_: String?) ->
      T): Query<T> = SelectOneQuery(key) { cursor ->
    mapper(
      database.keyValueStoreAdapter.keyAdapter.decode(cursor.getString(0)!!),
      cursor.getString(1)
    )
  }

  public override fun selectOne(key: KeyEnum): Query<KeyValueStore> = selectOne(key) { key_, value_
      ->
    KeyValueStore(
      key_,
      value_
    )
  }

  public override fun insertValue(key: KeyEnum, value_: String?) {
    // INSERT OR REPLACE makes this an upsert: a second insert with the same key overwrites the
    // value instead of failing on the primary key.
    driver.execute(-461921402,
        """INSERT OR REPLACE INTO keyValueStore (key, value)
    |VALUES (?, ?)""".trimMargin(), 2) {
          var parameterIndex = 1
          bindString(parameterIndex++, database.keyValueStoreAdapter.keyAdapter.encode(key))
          bindString(parameterIndex++, value_)
        }
    notifyQueries(-461921402, { database.keyValueStoreQueries.selectOne })
  }

  public override fun delete(key: KeyEnum) {
    driver.execute(-1683852387,
        """DELETE FROM keyValueStore
    |WHERE key = ?""".trimMargin(), 1) {
          var parameterIndex = 1
          bindString(parameterIndex++, database.keyValueStoreAdapter.keyAdapter.encode(key))
        }
    notifyQueries(-1683852387, { database.keyValueStoreQueries.selectOne })
  }

  private inner class SelectOneQuery<out T : Any>(
    public val key: KeyEnum,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectOne, mapper) {
    public override fun execute(): SqlCursor =
        driver.executeQuery(214369432, """SELECT *
    |FROM keyValueStore
    |WHERE key = ?
    |LIMIT 1""".trimMargin(), 1) {
      var parameterIndex = 1
      bindString(parameterIndex++, database.keyValueStoreAdapter.keyAdapter.encode(key))
    }

    public override fun toString(): String = "KeyValueStore.sq:selectOne"
  }
}
