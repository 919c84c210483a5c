/*
 * Builds a PUT request to the device auth endpoint. It reads the server URL, device ID and session
 * ID from api each time the block runs.
 */
package look.network.impl

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import look.network.util.sessionIdHeader

internal class AuthRequestBlock(private val api: ClientAPI, private val hash: String): ((HttpRequestBuilder) -> Unit) {

    override fun invoke(builder: HttpRequestBuilder) = builder.run {
        method = HttpMethod.Put

        // serverURL must end in a slash: S/ and device 7 give S/devices/7/auth?hash= followed by
        // the hash.
        url.takeFrom("${api.serverURL}devices/${api.deviceID}/auth?hash=$hash")
        sessionIdHeader(api.sessionID)
    }
}
