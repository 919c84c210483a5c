/*
 * Builds a LookDb by invoking the driver supplier once per call, with EnumColumnAdapter mapping
 * the KeyValueStore enum column to and from its name.
 */
package look.data.database

import com.squareup.sqldelight.EnumColumnAdapter
import com.squareup.sqldelight.db.SqlDriver
import look.data.database.db.LookDb
import look.data.database.db.store.KeyValueStore

fun createQueryWrapper(driver: () -> SqlDriver) = LookDb.invoke(
  driver(),
  KeyValueStore.Adapter(
    EnumColumnAdapter()
  )
)
