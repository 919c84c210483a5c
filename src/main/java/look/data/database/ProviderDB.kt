/*
 * Holds one LookDb that stays null until initDB runs; each later call replaces it.
 */
package look.data.database

import com.squareup.sqldelight.db.SqlDriver
import look.data.database.db.LookDb

class ProviderDB {

  var db: LookDb? = null

  fun initDB(sqlDriver: () -> SqlDriver) {
    db = createQueryWrapper { sqlDriver() }
  }
}
