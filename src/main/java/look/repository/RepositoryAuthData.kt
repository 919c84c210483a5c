package look.repository

import look.model.AuthData

interface RepositoryAuthData {
    fun init()
    fun getHash(): String
    val isInitialized: Boolean
    fun updateDeviceIDAndSalt(deviceID: String, salt: String)
    fun clearAuthData()
    fun getDeviceID(): String
    /**
     * Unlike the other getters here, this may return null, so callers must check it.
     */
    fun getActivationCode(): String?
    fun clearActivationCode()
    fun getSID(): String
    fun updateSID(sid: String)
    fun updateData(data: AuthData)
    fun updateSalt(salt: String)
}
