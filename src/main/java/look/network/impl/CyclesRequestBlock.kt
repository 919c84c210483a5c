/*
 * Builds a GET request for the device's cycles path. Unlike the other cycle blocks it takes no ID,
 * only api.
 */
package look.network.impl

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import look.network.util.sessionIdHeader

internal class CyclesRequestBlock(private val api: ClientAPI) : ((HttpRequestBuilder) -> Unit) {

	override fun invoke(builder: HttpRequestBuilder) = builder.run {
		method = HttpMethod.Get

		// Server URL S/ and device 7 give S/devices/7/cycles.
		url.takeFrom(api.serverURL + "devices/" + api.deviceID + "/cycles")
		sessionIdHeader(api.sessionID)
	}
}
