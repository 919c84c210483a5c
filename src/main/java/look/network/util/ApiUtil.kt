/*
 * Extension helpers around a Ktor HttpClient: they read a response body as text, pull a session id
 * from set-cookie and send it back as a sid cookie, detect a Forbidden "not enough money" reply,
 * write downloaded bodies to a FileWriter, and retry typed requests. Both retry helpers share
 * MAX_REQUEST_ATTEMPTS and return null once the attempts run out.
 */
package look.network.util

import io.ktor.client.HttpClient
import io.ktor.client.call.receive
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.util.toByteArray
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readBytes
import io.ktor.utils.io.readRemaining
import kotlinx.coroutines.delay
import look.utils.FileWriter
import look.utils.LogType
import look.utils.Logger

const val MAX_REQUEST_ATTEMPTS = 3


suspend inline fun HttpResponse.receiveOrNull(): String? {
    return try {
        // Any failure while receiving the body, including decoding errors, is logged and turned
        // into null.
        return this.receive()
    } catch (e: Throwable) {
        Logger.log(LogType.Http, "json parse", "error: ${e.message}")
        null
    }
}

suspend inline fun HttpResponse.getSessionID(): String? {
    // Only the first pair before ";" is used, so "sid=abc; Path=/" yields "abc".
    return this.headers["set-cookie"]?.let {
        val cookies = it.split(";")
        val sessionIdCookie = cookies[0]
        val sessionID = sessionIdCookie.split("=")

        return sessionID[1]
    }
}

suspend inline fun HttpResponse.isNoMoney(): Boolean {
    if (status != HttpStatusCode.Forbidden) return false
    // A HEAD response has no body to inspect, so a Forbidden status alone counts as no money.
    if (request.method == HttpMethod.Head) {
        return true
    }

    return receiveOrNull()?.contains("not enough money") ?: false
}


suspend inline fun HttpResponse.contentLen() = headers[HttpHeaders.ContentLength]?.toLong()

suspend fun HttpResponse.writeToFile(writer: FileWriter, chunkSize: Int): Boolean {
    val body = this.content.toByteArray()
    // Only write the body if it was received completely
    if (contentLen() == body.size.toLong()) {
        writer.writeToFile(body)
        return true
    }
    return false
}

suspend fun HttpStatement.writeToFile(writer: FileWriter, chunkSize: Long) {
    val channel: ByteReadChannel = receive()

    // Each round reads up to chunkSize bytes and writes that packet's bytes in order, until the
    // channel closes.
    while (!channel.isClosedForRead) {
        val packet = channel.readRemaining(chunkSize)
        while (!packet.endOfInput) {
            val bytes = packet.readBytes()
            writer.writeToFile(bytes)
        }
    }
}


// Retries the request up to MAX_REQUEST_ATTEMPTS times, waiting a second after each failure
suspend inline fun <reified T> HttpClient.requestOrNull(block: HttpRequestBuilder.() -> Unit): T? {
    var ret: T? = null
    var tries = 0
    // The post-increment check allows attempts with tries at 0, 1 and 2. The builder is rebuilt
    // each time, so block runs once per attempt.
    while (ret == null && tries++ < MAX_REQUEST_ATTEMPTS) {
        try {
            val builder = HttpRequestBuilder().apply(block)
            ret = HttpStatement(builder, this).receive<T>()
        } catch (e: Exception) {
            delay(1_000)
        }
    }
    return ret
}

suspend inline fun <reified T> HttpClient.requestFormDataOrNull(
    url: String,
    formData: List<PartData>,
    block: HttpRequestBuilder.() -> Unit = {}
): T? {
    var ret: T? = null
    var tries = 0
    while (ret == null && tries++ < MAX_REQUEST_ATTEMPTS) {
        try {
            // Method, multipart body and url are set first, so block runs afterwards and can
            // override any of them.
            val builder = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                body = MultiPartFormDataContent(formData)
                url(url)
            }.apply(block)

            ret = HttpStatement(builder, this).receive<T>()
        } catch (e: Exception) {
            delay(1_000)
        }
    }
    return ret
}

fun HttpRequestBuilder.sessionIdHeader(sessionID: String?) {
    sessionID?.let {
        // A null or empty id adds no Cookie header.
        if (it.isNotEmpty())
            header(HttpHeaders.Cookie, "sid=$sessionID")
    }
}
