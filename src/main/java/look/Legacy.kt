/*
 * Moves authentication credentials from an older on-device database file into the auth data
 * repository. migrate reads raw JSON through legacy.Legacy.getAuthData when the file exists,
 * parses it into LegacyAuthData, and builds an AuthData only when every required field is present.
 * The file is deleted once parsing yields data, and the result is stored only if isInitialized
 * holds.
 */
package look

import kotlinx.serialization.Serializable
import look.model.AuthData
import look.network.util.JsonUtil
import look.repository.RepositoryAuthData
import look.utils.FileUtil
import look.utils.Logger
import look.utils.kodein
import org.kodein.di.erased.instance

private const val TAG = "Legacy"

internal object Legacy {

    private val repositoryAuthData by kodein.instance<RepositoryAuthData>()
    private val fileUtil by kodein.instance<FileUtil>()
    private val jsonUtil by kodein.instance<JsonUtil>()

    fun migrate(packageName: String) {
        getAuthData(packageName)
            ?.takeIf(AuthData::isInitialized)
            ?.let(repositoryAuthData::updateData)
    }

    private fun getAuthData(packageName: String): AuthData? {
        val authJSON = getAuthJSON(packageName)
        // The file is deleted after a successful parse but before migrate checks isInitialized, so
        // a result that fails that check is dropped and its file is already gone.
        return parseAuthData(authJSON)
            ?.also { Logger.log(tag = TAG, message = "getAuthData(): auth data parsed") }
            ?.also { cleanLegacyDB(packageName) }
    }

    private fun getAuthJSON(packageName: String): String {
        return if (fileUtil.isExist(legacyDBPath(packageName))) {
            Logger.log(tag = TAG, message = "getAuthJSON(): getting auth data from legacy DB")
            legacy.Legacy.getAuthData(legacyDBPath(packageName))
        } else {
            Logger.log(tag = TAG, message = "getAuthJSON(): no legacy DB found")
            ""
        }
    }

    private fun parseAuthData(json: String): AuthData? = with(jsonUtil.parseOrNull(LegacyAuthData.serializer(), json)) {
        if (this != null) {
            // DeviceId is tried first, then DeviceID. Any missing field makes the whole result
            // null.
            val deviceId = DeviceId ?: DeviceID ?: return null
            val privateKey = PrivateKey ?: return null
            val salt = Salt ?: return null
            val hash = Hash ?: return null
            val sid = Sid ?: return null
            AuthData(
                deviceID = deviceId,
                privateKey = privateKey,
                salt = salt,
                hash = hash,
                sid = sid
            )
        } else {
            null
        }
    }

    private fun cleanLegacyDB(packageName: String) {
        fileUtil.remove(legacyDBPath(packageName))
    }

    /**
     * The path is fixed under the user 0 app data directory for the given package.
     */
    private fun legacyDBPath(packageName: String) = "/data/user/0/$packageName/look1.db"

    @Serializable
    data class LegacyAuthData(
        val DeviceId: String? = null,
        val DeviceID: String? = null,
        val PrivateKey: String? = null,
        val Salt: String? = null,
        val Hash: String? = null,
        val Sid: String? = null
    )
}
