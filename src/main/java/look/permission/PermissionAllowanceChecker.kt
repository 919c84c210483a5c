/*
 * Decides which permissions to request, asking the server whether special-access permissions
 * should be shown on Android TV market builds. getPermissionsToRequest is the entry point and
 * calls getSetting only on such builds. getSetting sends a GET to the configured server with the
 * package name and version, retries on exceptions, and parses the body into
 * SpecialPermissionsAllowance. The server URL, version and package are read from RepositoryConfig
 * on each access, so they follow the current config.
 */
package look.permission

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import kotlinx.coroutines.delay
import look.model.AppConfigData
import look.network.NetworkManager
import look.network.util.JsonUtil
import look.repository.RepositoryConfig
import look.utils.isAndroidTV
import look.utils.kodein
import org.kodein.di.erased.instance

internal object PermissionAllowanceChecker {
    private val repositoryConfig: RepositoryConfig by kodein.instance<RepositoryConfig>()
    private val networkManager: NetworkManager by kodein.instance<NetworkManager>()
    private val jsonUtil: JsonUtil by kodein.instance<JsonUtil>()

    private val serverURL: String
        get() = repositoryConfig.data.serverUrl

    private val appVersion: String
        get() = repositoryConfig.data.version

    /**
     * The cast requires repositoryConfig.data to be an AppConfigData, otherwise it throws
     * ClassCastException.
     */
    private val appPackage: String
        get() = (repositoryConfig.data as AppConfigData).extendedPackage

    /**
     * Returns the permissions to request. On Android TV market builds the permission map is
     * cleared when the server setting says the permissions should not be shown.
     */
    suspend fun getPermissionsToRequest(context: Context, permissions: AppPermissions): AppPermissions {
        // Non-TV or non-market builds get the input back unchanged, with no network call.
        if (!context.isAndroidTV() || !repositoryConfig.data.isMarket()) return permissions

        val permissionsFromServer = getSetting()
        // A null setting keeps the permissions as given.
        if (permissionsFromServer != null && !permissionsFromServer.show) {
            // Only the special-access map is replaced, with an empty mutable one.
            return permissions.copy(specialAccess = mutableMapOf())
        }

        return permissions
    }

    private suspend fun getSetting(): SpecialPermissionsAllowance? {
        val client: HttpClient = networkManager.client

        // Up to three attempts, waiting a second after each failed one
        var attemptCount = 0
        var response: HttpResponse? = null
        // The counter rises before each request, so the attempts are numbered 1 to 3. After a
        // third failure the count is 3, the loop exits and response stays null. The one-second
        // delay also runs after that last failure.
        while (response == null && attemptCount <= 2) {
            try {
                attemptCount++
                response = client.request<HttpResponse> {
                    method = HttpMethod.Get
                    // The path is appended directly, so serverUrl must end with a slash.
                    url.takeFrom("${serverURL}devices/permissions")
                    parameter("packageName", appPackage)
                    parameter("version", appVersion)
                }
            } catch (e: Exception) {
                delay(1000)
            }
        }

        return response?.let { jsonUtil.parseOrNull(SpecialPermissionsAllowance.serializer(), it) }
    }
}
