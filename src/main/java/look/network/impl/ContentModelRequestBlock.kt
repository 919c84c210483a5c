/*
 * Builds a GET request for one content item's model under the device, reading api's values each
 * time the block runs.
 */
package look.network.impl

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import look.network.util.sessionIdHeader

internal class ContentModelRequestBlock(private val api: ClientAPI,
											private val contentID: String) : ((HttpRequestBuilder) -> Unit) {

	override fun invoke(builder: HttpRequestBuilder) = builder.run {
		method = HttpMethod.Get

		// For content c1 the path ends in content/c1/model.
		url.takeFrom(api.serverURL + "devices/" + api.deviceID + "/content/$contentID/model")
		sessionIdHeader(api.sessionID)
	}
}
