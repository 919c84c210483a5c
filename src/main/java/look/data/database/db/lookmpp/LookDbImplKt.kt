/*
 * Gives LookDb's class reference a schema property and a factory, both backed by LookDbImpl, so
 * callers can get the database without naming the internal class.
 */
@file:JvmName("LookDbImplKt")

package look.data.database.db.lookmpp

import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass
import look.data.database.db.LookDb
import look.data.database.db.store.KeyValueStore

public val KClass<LookDb>.schema: SqlDriver.Schema
  get() = LookDbImpl.Schema

public fun KClass<LookDb>.newInstance(driver: SqlDriver, keyValueStoreAdapter: KeyValueStore.Adapter):
    LookDb = LookDbImpl(driver, keyValueStoreAdapter)
