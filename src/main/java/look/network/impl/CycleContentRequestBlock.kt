/*
 * Builds a GET request for the content of one cycle and passes api's current session ID to
 * sessionIdHeader.
 */
package look.network.impl

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import look.network.util.sessionIdHeader

internal class CycleContentRequestBlock(private val api: ClientAPI,
												  private val cycleID: String) : ((HttpRequestBuilder) -> Unit) {

	override fun invoke(builder: HttpRequestBuilder) = builder.run {

		method = HttpMethod.Get

		// No separator is added before devices/, so serverURL has to carry the trailing slash.
		url.takeFrom(api.serverURL + "devices/" + api.deviceID + "/cycles/$cycleID/content")
		sessionIdHeader(api.sessionID)
	}
}
