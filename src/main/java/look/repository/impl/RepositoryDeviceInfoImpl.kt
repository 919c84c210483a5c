/*
 * Keeps the device info in memory and writes it as JSON to the key-value store whenever it is set
 * or cleared. Reads come from memory only; init replaces the value outright instead of merging
 * with what is stored.
 */
package look.repository.impl

import look.data.database.DBValues
import look.data.database.ProviderDB
import look.model.DeviceInfo
import look.network.util.JsonUtil
import look.repository.RepositoryDeviceInfo
import look.utils.LogType
import look.utils.Logger
import look.utils.kodein
import org.kodein.di.erased.instance

private const val TAG = "RepositoryDeviceInfo"

class RepositoryDeviceInfoImpl : RepositoryDeviceInfo {

    private val providerDB: ProviderDB by kodein.instance()
    private val jsonUtil: JsonUtil by kodein.instance()

    private var data: DeviceInfo = DeviceInfo()

    override fun init(info: DeviceInfo) {
        data = info
        saveInfo()
    }

    override val info: DeviceInfo
        get() = data

    /**
     * Resets to a default DeviceInfo, persists that, and returns it so callers need not read info
     * again.
     */
    override fun clearInfo(): DeviceInfo {
        data = DeviceInfo()
        saveInfo()
        return data
    }

    /**
     * Serializes the in-memory value only, without touching the database.
     */
    override fun getInfoJSON(): String {
        return jsonUtil.stringify(DeviceInfo.serializer(), data)
    }

    private fun readInfo(): DeviceInfo {
        // Missing rows leave data unchanged; unparsable JSON yields a default DeviceInfo.
        providerDB.db?.keyValueStoreQueries?.selectOne(DBValues.KeyEnum.DEVICE_INFO)?.executeAsOneOrNull()?.value_?.also {
            data = jsonUtil.parseOrNull(DeviceInfo.serializer(), it) ?: DeviceInfo()
        }
        return data
    }

    private fun saveInfo() {
        val json = jsonUtil.stringify(DeviceInfo.serializer(), data)
        Logger.log(LogType.Other, TAG, "Save device info: $json")
        providerDB.db?.keyValueStoreQueries?.insertValue(DBValues.KeyEnum.DEVICE_INFO, json)
    }
}
