package look.repository

import look.model.AuthData

interface RepositoryAuthData {
    fun init()
    val hash: String?
    fun isInitialized(): Boolean
    fun updateDeviceIDAndSalt(deviceID: String, salt: String)
    fun clearAuthData()
    val deviceID: String?
    /**
     * A new code is made and stored when there is none.
     */
    val activationCode: String
    fun clearActivationCode()
    val SID: String?
    fun updateSID(sid: String?)
    fun updateData(data: AuthData)
    fun updateSalt(salt: String)
}
