/*
 * Builds a GET request to a caller-supplied info URL, which is used as given rather than built
 * from serverURL, and passes api's session ID to sessionIdHeader.
 */
package look.network.impl

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import look.network.util.sessionIdHeader

internal class LatestSoftwareVersionRequestBlock(private val infoUrl: String, private val api: ClientAPI): ((HttpRequestBuilder) -> Unit) {

    override fun invoke(builder: HttpRequestBuilder) = builder.run {
        method = HttpMethod.Get
        url.takeFrom(infoUrl)
        sessionIdHeader(api.sessionID)
    }
}
