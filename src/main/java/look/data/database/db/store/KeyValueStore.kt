/*
 * Holds one stored entry: a DBValues.KeyEnum key and an optional string value.
 */
package look.data.database.db.store

import com.squareup.sqldelight.ColumnAdapter
import look.data.database.DBValues

data class KeyValueStore(
  val key: DBValues.KeyEnum,
  val value_: String?
) {
  override fun toString(): String = """
  |KeyValueStore [
  |  key: $key
  |  value_: $value_
  |]
  """.trimMargin()

  /**
   * Supplies the ColumnAdapter that turns key into a String for storage and back into a KeyEnum
   * when read.
   */
  class Adapter(
    val keyAdapter: ColumnAdapter<DBValues.KeyEnum, String>
  )
}
