/*
 * Contract to set, clear and read DeviceInfo, also offered as JSON text.
 */
package look.repository

import look.model.DeviceInfo

interface RepositoryDeviceInfo {
    fun init(info: DeviceInfo)
    fun clearInfo(): DeviceInfo?
    val info: DeviceInfo
    fun getInfoJSON(): String
}
