/*
 * Builds a HEAD request to an absolute item URL, so the response carries headers but no body. api
 * supplies only the session ID.
 */
package look.network.impl

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import look.network.util.sessionIdHeader

internal class DownloadItemInfoRequestBlock(private val itemURL: String, private val api: ClientAPI): ((HttpRequestBuilder) -> Unit) {

    override fun invoke(builder: HttpRequestBuilder) = builder.run {

        method = HttpMethod.Head

        url.takeFrom(itemURL)
        sessionIdHeader(api.sessionID)
    }
}
