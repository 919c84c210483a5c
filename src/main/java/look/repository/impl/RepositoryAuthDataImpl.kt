/*
 * Keeps the authentication record in memory as one AuthData value, loaded from the key-value store
 * by init and written back as JSON after every change. Each mutator builds a new copy of the
 * record, recomputes the hash when salt or device ID change, then calls saveData, so the stored
 * JSON always matches the last in-memory state. init should run first; until then the getters see
 * an empty AuthData.
 */
package look.repository.impl

import kotlin.random.Random
import look.data.database.DBValues
import look.data.database.ProviderDB
import look.model.AuthData
import look.network.util.JsonUtil
import look.repository.RepositoryAuthData
import look.utils.LogType
import look.utils.Logger
import look.utils.SHA256Utils
import look.utils.kodein
import org.kodein.di.erased.instance

private const val TAG = "RepositoryAuthData"

class RepositoryAuthDataImpl : RepositoryAuthData {

    private val providerDB: ProviderDB by kodein.instance()
    private val jsonUtil: JsonUtil by kodein.instance()

    private var data = AuthData()

    override fun init() {
        // If the database, the row or its value is missing, data keeps its current value;
        // unparsable JSON resets it to an empty AuthData.
        providerDB.db?.keyValueStoreQueries?.selectOne(DBValues.KeyEnum.AUTH_DATA)?.executeAsOneOrNull()?.value_?.also {
            data = jsonUtil.parseOrNull(AuthData.serializer(), it) ?: AuthData()
        }
        Logger.log(LogType.Other, TAG, "Init Auth data: $data")
    }

    override fun isInitialized(): Boolean = data.isInitialized()

    override val deviceID
        get() = data.deviceID

    override val SID
        get() = data.sid

    override val hash
        get() = data.hash

    override val activationCode: String
        get() {
            // Lazily creates the code on first read and persists it, so later reads return the
            // same value.
            if(data.activationCode.isNullOrEmpty()) {
                // nextInt(900000) yields 0..899999, so the code is always six digits, e.g. 0 gives
                // "100000" and 899999 gives "999999".
                data = data.copy(activationCode = (Random.nextInt(900000) + 100000).toString())
                saveData()
            }
            return data.activationCode!!
        }

    override fun updateData(data: AuthData) {
        this.data = data
        saveData()
    }

    override fun updateSID(sid: String?) {
        // A null or unchanged SID skips the database write.
        if(sid == null || data.sid == sid) return
        data = data.copy(sid = sid)
        saveData()
    }

    override fun updateSalt(salt: String) {
        data = data.copy(salt = salt)
        // Salt must be stored before hashing, since calculateHash reads salt from data.
        data = calculateHash()
        saveData()
    }

    override fun updateDeviceIDAndSalt(deviceID: String, salt: String) {
        data = data.copy(deviceID = deviceID, salt = salt)
        data = calculateHash()
        saveData()
    }

    override fun clearActivationCode() {
        // An uninitialized record also drops its SID, while an initialized one keeps it.
        data = if(data.isInitialized()) data.copy(activationCode = "")
               else                   data.copy(activationCode = "", sid = null)
        saveData()
    }

    override fun clearAuthData() {
        data = AuthData()
        saveData()
    }

    private fun saveData() {
        Logger.log(LogType.Other, TAG, "Save Auth data")
        val json = jsonUtil.stringify(AuthData.serializer(), data)
        providerDB.db?.keyValueStoreQueries?.insertValue(DBValues.KeyEnum.AUTH_DATA, json)
    }

    private fun calculateHash(): AuthData {
        var d = data
        // A stored private key wins; otherwise one is derived from the activation code; with
        // neither, the hash becomes empty.
        return when {
            !d.privateKey.isNullOrEmpty() ->
                d.copy(hash = SHA256Utils().encode(d.privateKey!!, d.salt!!))
            !d.activationCode.isNullOrEmpty() -> {
                // private key is derived from the activation code and the device ID
                d = d.copy(privateKey = SHA256Utils().encode(d.activationCode!!, d.deviceID ?: ""))
                d.copy(hash = SHA256Utils().encode(d.privateKey!!, d.salt!!))
            }
            else -> d.copy(hash = "")
        }
    }
}
