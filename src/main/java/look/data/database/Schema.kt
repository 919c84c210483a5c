/*
 * Exposes LookDb's schema as an object, delegating version and migration and forwarding create.
 */
package look.data.database

import com.squareup.sqldelight.db.SqlDriver
import look.data.database.db.LookDb

object Schema : SqlDriver.Schema by LookDb.Schema {
  override fun create(driver: SqlDriver) {
    LookDb.Schema.create(driver)
  }
}
