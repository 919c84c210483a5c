package look.network.impl

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import look.network.util.sessionIdHeader

/**
 * Builds a GET request for a byte span of an item at an absolute URL, with api supplying only the
 * session ID.
 */
internal class DownloadItemPartRequestBlock(private val itemURL: String, private val api: ClientAPI,
                                            private val start: Long, private val end: Long): ((HttpRequestBuilder) -> Unit) {

    override fun invoke(builder: HttpRequestBuilder) = builder.run {

        method = HttpMethod.Get

        url.takeFrom(itemURL)
        sessionIdHeader(api.sessionID)
        // HTTP byte ranges include both ends, so start 0 and end 1023 request 1024 bytes.
        header(HttpHeaders.Range, "bytes=$start-$end")
    }
}
