/*
 * Builds a GET request for a layout, which is fetched from the device's scripts path rather than
 * from a layouts path.
 */
package look.network.impl

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import look.network.util.sessionIdHeader

internal class CycleLayoutRequestBlock(private val api: ClientAPI,
												 private val layoutID: String) : ((HttpRequestBuilder) -> Unit) {

	override fun invoke(builder: HttpRequestBuilder) = builder.run {
		method = HttpMethod.Get

		// layoutID becomes the last path segment.
		url.takeFrom(api.serverURL + "devices/" + api.deviceID + "/scripts/$layoutID")
		sessionIdHeader(api.sessionID)
	}
}
