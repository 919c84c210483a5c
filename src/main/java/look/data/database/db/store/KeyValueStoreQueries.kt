/*
 * Declares the queries over KeyValueStore entries, each addressed by a DBValues.KeyEnum key.
 */
package look.data.database.db.store

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import look.data.database.DBValues

interface KeyValueStoreQueries : Transacter {
  fun delete(key: DBValues.KeyEnum)

  /**
   * value_ may be null, so an entry can exist without a value.
   */
  fun insertValue(
    key: DBValues.KeyEnum,
    value_: String?
  )

  fun selectOne(key: DBValues.KeyEnum): Query<KeyValueStore>

  /**
   * The mapper receives the key and the nullable value, producing any non-null type T.
   */
  fun <T : Any> selectOne(key: DBValues.KeyEnum, mapper: (
    key: DBValues.KeyEnum,
    value_: String?
  ) -> T): Query<T>
}
