/*
 * Builds a GET request for the widgets of one layer under the device. It reads the server URL,
 * device ID and session ID from api each time it is invoked.
 */
package look.network.impl

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import look.network.util.sessionIdHeader

internal class LayerWidgetsRequestBlock(private val api: ClientAPI, private val layerID: String): ((HttpRequestBuilder) -> Unit) {

    override fun invoke(builder: HttpRequestBuilder) = builder.run {

        method = HttpMethod.Get

        url.takeFrom("${api.serverURL}devices/${api.deviceID}/layer/$layerID/widgets")
        sessionIdHeader(api.sessionID)
    }
}
