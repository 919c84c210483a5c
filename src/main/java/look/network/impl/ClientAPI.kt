/*
 * Sends the device's HTTP calls to the server through a Ktor client and turns the replies into
 * model objects or raw responses. Most calls go through handleRequest, which retries a failing
 * call up to three times and picks up a session id from the set-cookie header. It then routes the
 * status by a HandlerOptions value. A 401 goes to ErrorHandler.handleAuth, which re-authenticates
 * and lets the call run again, while other failures update StateHelper flags, post a device-gone
 * event or start offline handling. Uploads, plain GETs and streaming range reads build their
 * statements directly and skip this routing.
 */
package look.network.impl

import io.ktor.client.HttpClient
import io.ktor.client.call.receive
import io.ktor.client.request.*
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.coroutines.delay
import kotlinx.serialization.builtins.ListSerializer
import look.data.memorycache.CacheConfig
import look.model.Events
import look.model.PluginInfo
import look.model.SoftwareVersion
import look.model.raw.Content
import look.model.raw.Cycle
import look.model.raw.DeviceProfile
import look.model.raw.RawLayer
import look.model.raw.RawSchedule
import look.model.raw.RawScript
import look.model.raw.RawTimeline
import look.model.raw.RawWidgetBase
import look.network.API
import look.network.BaseProfileUpdate
import look.network.InitialProfileUpdate
import look.network.RequestInit
import look.network.response.ResponseUnauthorized
import look.network.util.JsonUtil
import look.network.util.sessionIdHeader
import look.repository.RepositoryAuthData
import look.utils.CoroutineUtil
import look.utils.EventBus
import look.utils.LogType
import look.utils.Logger
import look.utils.kodein
import look.utils.layout.StateHelper
import look.utils.screenshot.ScreenshotIdRequest
import look.utils.screenshot.ScreenshotIdResponse
import java.util.concurrent.atomic.AtomicBoolean
import org.kodein.di.erased.instance

/**
 * Declared open, so its calls can be overridden; all request state besides the client comes from
 * the kodein container, RepositoryAuthData and CacheConfig.
 */
open class ClientAPI(val client: HttpClient) : API {

    /**
     * These are resolved from the kodein container through property delegation, not passed in by
     * the constructor.
     */
    private val coroutineHelper by kodein.instance<CoroutineUtil>()
    private val eventBus by kodein.instance<EventBus>()
    internal val jsonUtil by kodein.instance<JsonUtil>()
    private val repositoryAuthData by kodein.instance<RepositoryAuthData>()
    internal val stateHelper by kodein.instance<StateHelper>()
    /**
     * ErrorHandler is an inner class, so it reaches this instance's authRequest, jsonUtil,
     * eventBus and stateHelper.
     */
    private val errorHandler = ErrorHandler()

    /**
     * The URL is read from CacheConfig on every access. Paths are appended to it without a
     * separator, so the stored URL has to end with a slash for results like devices/<id> to form
     * correctly.
     */
    internal val serverURL
        get() = CacheConfig.data.serverUrl

    /**
     * Reads and writes go straight to RepositoryAuthData. A SID picked up from a set-cookie header
     * in handleRequest is stored there and sent by every later sessionIdHeader call.
     */
    internal var sessionID
        get() = repositoryAuthData.SID
        set(sid) {
            repositoryAuthData.updateSID(sid)
        }

    internal val deviceID
        get() = repositoryAuthData.deviceID

    internal fun log(msg: String) = Logger.log(LogType.Http, "ClientAPI", msg)

    /**
     * This uses noErrorHandling, so a failed ping only yields false and neither starts offline
     * handling again nor touches the session. Any status other than 200, or no response after
     * three attempts, counts as down.
     */
    override suspend fun pingServer(): Boolean {
        val response = handleRequest(HandlerOptions.noErrorHandling) {
            url(serverURL)
        }
        return response?.status == HttpStatusCode.OK
    }

    /**
     * No session header is sent here. Only offline and session handling are on, so 401, 403 and
     * other statuses reach the caller as raw responses.
     */
    override suspend fun initializationStart(request: RequestInit) = handleRequest(
            HandlerOptions.offlineErrorHandling) {
        method = HttpMethod.Post
        url("${serverURL}devices")
        contentType(ContentType.Application.Json)
        body = request
    }

    override suspend fun initializationEnd(request: InitialProfileUpdate) =
            handleRequest {
                method = HttpMethod.Put
                url("${serverURL}devices/$deviceID")
                sessionIdHeader(sessionID)
                contentType(ContentType.Application.Json)
                body = request
            }

    /**
     * Auth handling is off here because ErrorHandler.handleAuth calls this in its loop, and
     * leaving it on would send a 401 back into handleAuth. With no response after three attempts,
     * this still starts offline handling and returns null, which handleAuth counts as an error.
     */
    override suspend fun authRequest(hash: String) =
            handleRequest(HandlerOptions.offlineErrorHandling) {
                method = HttpMethod.Post
                url("${serverURL}devices/$deviceID/auth")
                contentType(ContentType.Application.Json)
                body = hash
            }

    /**
     * The info URL is absolute and not built from serverURL; the body is parsed only when a
     * response came back.
     */
    override suspend fun getLatestSoftwareVersion(infoUrl: String) = handleRequest(
            HandlerOptions.offlineErrorHandling) {
        url(infoUrl)
        sessionIdHeader(sessionID)
    }
            ?.let { jsonUtil.parseOrNull(SoftwareVersion.serializer(), it) }

    /**
     * The typed getters below follow this shape: a GET with the session header under the default
     * options, then the body parsed with the given serializer. When handleRequest returns null, as
     * after a handled error, the result is null without parsing.
     */
    override suspend fun getProfile() = handleRequest {
        url("${serverURL}devices/$deviceID")
        sessionIdHeader(sessionID)
    }
            ?.let { jsonUtil.parseOrNull(DeviceProfile.serializer(), it) }

    override suspend fun getSchedule() = handleRequest {
        url("${serverURL}devices/$deviceID/schedule")
        sessionIdHeader(sessionID)
    }
            ?.let { jsonUtil.parseOrNull(RawSchedule.serializer(), it) }

    override suspend fun getTimeline(scheduleId: String, timelineId: String) =
            handleRequest {
                url("${serverURL}schedules/$scheduleId/timelines/$timelineId")
                sessionIdHeader(sessionID)
            }
                    ?.let { jsonUtil.parseOrNull(RawTimeline.serializer(), it) }

    override suspend fun getCycles() = handleRequest {
        url("${serverURL}devices/$deviceID/cycles")
        sessionIdHeader(sessionID)
    }
            ?.let { jsonUtil.parseOrNull(ListSerializer(Cycle.serializer()), it) }

    override suspend fun getCycleContent(cycleID: String) =
            handleRequest {
                url("${serverURL}cycles/$cycleID/content")
                sessionIdHeader(sessionID)
            }
                    ?.let { jsonUtil.parseOrNull(ListSerializer(Content.serializer()), it) }

    override suspend fun getCycleLayout(layoutID: String) =
            handleRequest {
                url("${serverURL}layouts/$layoutID")
                sessionIdHeader(sessionID)
            }
                    ?.let { jsonUtil.parseOrNull(RawScript.serializer(), it) }

    override suspend fun getLayers(layerID: String) = handleRequest {
        url("${serverURL}layers/$layerID")
        sessionIdHeader(sessionID)
    }
            ?.let { jsonUtil.parseOrNull(ListSerializer(RawLayer.serializer()), it) }

    override suspend fun getLayerWidgets(layerID: String) =
            handleRequest {
                url("${serverURL}layers/$layerID/widgets")
                sessionIdHeader(sessionID)
            }
                    ?.let { jsonUtil.parseOrNull(ListSerializer(RawWidgetBase.serializer()), it) }

    override suspend fun getPluginInfo() = handleRequest {
        url("${serverURL}plugins")
        sessionIdHeader(sessionID)
    }
            ?.let { jsonUtil.parseOrNull(ListSerializer(PluginInfo.serializer()), it) }

    /**
     * This is the only call using noMoneyHandling, so a 200 here clears both noMoney and
     * deviceBlocked; other calls leave those flags unchanged on success.
     */
    override suspend fun updateProfile(data: BaseProfileUpdate) = handleRequest(
            HandlerOptions.noMoneyHandling) {
        method = HttpMethod.Put
        url("${serverURL}devices/$deviceID")
        sessionIdHeader(sessionID)
        contentType(ContentType.Application.Json)
        body = data
    }

    /**
     * The statistics string becomes the body as given, with the JSON content type set by hand.
     */
    override suspend fun updateStatistics(json: String) =
            handleRequest {
                method = HttpMethod.Post
                url("${serverURL}devices/$deviceID/statistics")
                sessionIdHeader(sessionID)
                contentType(ContentType.Application.Json)
                body = json
            }

    override suspend fun getScreenshotID(request: ScreenshotIdRequest) =
            handleRequest {
                method = HttpMethod.Post
                url("${serverURL}devices/$deviceID/screenshots")
                sessionIdHeader(sessionID)
                contentType(ContentType.Application.Json)
                body = request
            }
                    ?.let { jsonUtil.parseOrNull(ScreenshotIdResponse.serializer(), it) }

    /**
     * This bypasses handleRequest. It retries only on exceptions, up to three times with a
     * second's wait, and returns whatever status came back, or null, without cookie, auth or error
     * handling.
     */
    override suspend fun sendScreenshot(id: String, fName: String, bytes: ByteArray): HttpResponse? {
        val url = "${serverURL}devices/$deviceID/screenshots/$id"
        // The multipart parts are built once; each attempt wraps them in a new
        // MultiPartFormDataContent.
        val data = formData {
            val imageHeaders = Headers.build {
                append(HttpHeaders.ContentDisposition, "form-data; filename=\"$fName\"")
                append(HttpHeaders.ContentType, ContentType.Application.OctetStream.toString())
            }
            append("screenshot", bytes, imageHeaders)
        }
        // The counter and the null check bound the loop together: a response with any status ends
        // it, while three exceptions leave the response null.
        var numCallRepetitions = 0
        var response: HttpResponse? = null
        while (response == null && numCallRepetitions < 3) {
            numCallRepetitions++
            try {
                response = HttpStatement(
                        HttpRequestBuilder().apply {
                            method = HttpMethod.Post
                            body = MultiPartFormDataContent(data)
                            url(url)
                            sessionIdHeader(sessionID)
                        }, client)
                        .execute()
            } catch (e: Exception) {
                delay(1000)
            }
        }
        return response
    }

    /**
     * This is a HEAD request, so ErrorHandler treats a 403 here as no money without reading a
     * body.
     */
    override suspend fun getDownloadItemInfo(itemURL: String) =
            handleRequest {
                method = HttpMethod.Head
                url(itemURL)
                sessionIdHeader(sessionID)
            }

    /**
     * Error handling is off because a range request normally answers 206 Partial Content. That
     * status is not OK, so handleErrors would get it and the part would be dropped as null. Auth,
     * offline and session handling stay on.
     */
    override suspend fun getDownloadItemPart(itemURL: String, start: Long, end: Long) =
            handleRequest(
                    HandlerOptions(true, true, false, true, false)) {
                url(itemURL)
                sessionIdHeader(sessionID)
                // HTTP ranges include both ends: start 0 and end 1023 ask for 1024 bytes.
                header("Range", "bytes=$start-$end")
            }

    override suspend fun getDownloadItemPartStreaming(
            itemURL: String,
            start: Long,
            end: Long
    ): HttpStatement {
        // This only prepares the statement; the caller executes it and reads the body as a stream,
        // so nothing here retries, picks up a cookie or checks a status.
        val stmt = client.get<HttpStatement>(itemURL) {
            sessionIdHeader(sessionID)
            header("Range", "bytes=$start-$end")
        }
        return stmt
    }

    /**
     * No session header is sent. The loop works the same way as in sendScreenshot and returns the
     * raw response or null.
     */
    override suspend fun get(targetUrl: String): HttpResponse? {
        var numCallRepetitions = 0
        var response: HttpResponse? = null
        while (response == null && numCallRepetitions < 3) {
            numCallRepetitions++
            try {
                response = HttpStatement(
                        HttpRequestBuilder().apply {
                            method = HttpMethod.Get
                            url(targetUrl)
                        }, client)
                        .execute()
            } catch (e: Exception) {
                delay(1000)
            }
        }
        return response
    }

    /**
     * The upload flow matches sendScreenshot, with the file in a part named logs.
     */
    override suspend fun sendLogs(fName: String, bytes: ByteArray): HttpResponse? {
        val url = "${serverURL}devices/$deviceID/logs"
        val data = formData {
            val imageHeaders = Headers.build {
                append(HttpHeaders.ContentDisposition, "form-data; filename=\"$fName\"")
                append(HttpHeaders.ContentType, ContentType.Application.OctetStream.toString())
            }
            append("logs", bytes, imageHeaders)
        }
        var numCallRepetitions = 0
        var response: HttpResponse? = null
        while (response == null && numCallRepetitions < 3) {
            numCallRepetitions++
            try {
                response = HttpStatement(
                        HttpRequestBuilder().apply {
                            method = HttpMethod.Post
                            body = MultiPartFormDataContent(data)
                            url(url)
                            sessionIdHeader(sessionID)
                        }, client)
                        .execute()
            } catch (e: Exception) {
                delay(1000)
            }
        }
        return response
    }

    override suspend fun getContentModel(contentID: String) =
            handleRequest {
                url("${serverURL}contents/$contentID")
                sessionIdHeader(sessionID)
            }
                    ?.let { jsonUtil.parseOrNull(Content.serializer(), it) }

    /**
     * Runs the request built by the block, then decides from the options whether the caller gets
     * the response, null, or the result of a rerun after re-authentication.
     */
    private suspend fun handleRequest(
            options: HandlerOptions = HandlerOptions(),
            block: HttpRequestBuilder.() -> Unit = {}
    ): HttpResponse? {
        var numCallRepetitions = 0
        var response: HttpResponse? = null
        // Only exceptions cause another attempt, and each failure waits 1000 ms, including the
        // last. A call that keeps failing therefore spends about three seconds before it counts as
        // offline.
        while (response == null && numCallRepetitions < 3) {
            numCallRepetitions++
            try {
                val stmt = HttpStatement(HttpRequestBuilder().apply(block), client)
                response = stmt.execute()
            } catch (e: Exception) {
                delay(1000)
            }
        }
        // With handleSessionId, the SID is cut from the first set-cookie value. For name=abc;
        // Path=/ the part before the first semicolon is name=abc, and the part after = is abc,
        // which is stored. This runs before the status check, so an error response can also
        // replace the session.
        return if (response != null) {
            (if (options.handleSessionId) response else null)?.let { success ->
                val cookie = success.headers["set-cookie"]
                val sid = cookie?.split(";")
                        ?.get(0)
                        ?.split("=")
                        ?.get(1)
                if (sid != null) {
                    sessionID = sid
                }
            }
            when {
                // Only exactly 200 lands here; other 2xx codes go to the else branch.
                response.status == HttpStatusCode.OK -> {
                    if (options.handleNoMoney) {
                        stateHelper.noMoney = false
                        stateHelper.deviceBlocked = false
                    }
                    response
                }
                // With handleAuth, a successful re-authentication reruns the whole request with
                // the same options and block as a fresh call, which can itself go through auth
                // again. A failed re-authentication yields null; without handleAuth the 401
                // response is returned.
                response.status == HttpStatusCode.Unauthorized ->
                    if (options.handleAuth) {
                        if (errorHandler.handleAuth(response)) {
                            handleRequest(options, block)
                        } else null
                    } else {
                        response
                    }
                else -> {
                    // A handled error returns null after handleErrors has set flags, posted an
                    // event or started offline handling.
                    if (options.handleErrors) {
                        errorHandler.handleErrors(response)
                        null
                    } else {
                        response
                    }
                }
            }
        } else {
            // This is reached only when all three attempts threw.
            if (options.handleOffline) {
                errorHandler.handleOffline()
            }
            null
        }
    }

    /**
     * Holds the recovery steps that handleRequest chooses by status: re-authentication for 401,
     * state flags or events for other errors, and offline handling when nothing answers.
     */
    internal inner class ErrorHandler {
        internal val inProgress = AtomicBoolean(false)

        private val maxAuthCount = 3
        private val maxAuthErrorCount = 2
        private val authRetryDelayMillis = 2000L

        /**
         * Returns true once an auth call gets 200, so the caller may rerun its request. Any salt
         * found in a 401 body is saved through updateSalt before the hash is read for the next
         * try.
         */
        suspend fun handleAuth(response: HttpResponse): Boolean {
            var errorCount = 0
            var authCount = 0
            jsonUtil.parseOrNull(ResponseUnauthorized.serializer(), response)
                    ?.run { salt?.let(repositoryAuthData::updateSalt) }
            // Example: three 401 answers end the loop with false, as do two other failures such as
            // 500 or no response at all. A 410 or 404 ends it at once with the device-gone event,
            // and each retry waits two seconds.
            while (authCount < maxAuthCount && errorCount < maxAuthErrorCount) {
                // A missing hash is sent as an empty string.
                val authResponse = authRequest(repositoryAuthData.hash ?: "")
                when {
                    authResponse?.status == HttpStatusCode.OK -> return true
                    authResponse?.status == HttpStatusCode.Unauthorized -> {
                        authCount++
                        jsonUtil.parseOrNull(ResponseUnauthorized.serializer(), authResponse)
                                ?.run { salt?.let(repositoryAuthData::updateSalt) }
                        delay(authRetryDelayMillis)
                    }
                    authResponse?.status == HttpStatusCode.Gone ||
                            authResponse?.status == HttpStatusCode.NotFound -> {
                        eventBus.sendInternalEvent(Events.MsgDeviceGone)
                        return false
                    }
                    authResponse?.status == HttpStatusCode.Forbidden -> {
                        // A HEAD reply has no body to check, so a 403 to it counts as no money.
                        // Otherwise the body text is searched for the phrase, and a read failure
                        // is logged and counts as blocked.
                        val noMoney = if (authResponse.status == HttpStatusCode.Forbidden) {
                            when {
                                authResponse.request.method == HttpMethod.Head -> true
                                else -> {
                                    val text = try {
                                        authResponse.receive<String?>()
                                    } catch (e: Throwable) {
                                        Logger.log(LogType.Http, "json parse", "error: ${e.message}")
                                        null
                                    }
                                    text?.contains("not enough money") ?: false
                                }
                            }
                        } else false
                        if (noMoney) {
                            stateHelper.noMoney = true
                        } else {
                            stateHelper.deviceBlocked = true
                        }
                        return false
                    }
                    else -> {
                        errorCount++
                        delay(authRetryDelayMillis)
                    }
                }
            }
            return false
        }

        /**
         * Called for statuses other than 200 and 401 when handleErrors is set. A 410 posts
         * device-gone, a 403 sets noMoney or deviceBlocked, and every other status, 404 and 500
         * included, starts offline handling with the response for the log.
         */
        suspend fun handleErrors(response: HttpResponse) {
            when {
                response.status == HttpStatusCode.Gone -> {
                    eventBus.sendInternalEvent(Events.MsgDeviceGone)
                }
                response.status == HttpStatusCode.Forbidden -> {
                    val noMoney = if (response.status == HttpStatusCode.Forbidden) {
                        when {
                            response.request.method == HttpMethod.Head -> true
                            else -> {
                                val text = try {
                                    response.receive<String?>()
                                } catch (e: Throwable) {
                                    Logger.log(LogType.Http, "json parse", "error: ${e.message}")
                                    null
                                }
                                text?.contains("not enough money") ?: false
                            }
                        }
                    } else {
                        false
                    }
                    if (noMoney) {
                        stateHelper.noMoney = true
                    } else {
                        stateHelper.deviceBlocked = true
                    }
                }
                else -> {
                    handleOffline(response)
                }
            }
        }

        /**
         * Logging and the offline mode (set until the server answers a ping again) run on a launched
         * coroutine, so this can be called without suspending.
         */
        fun handleOffline(response: HttpResponse? = null) {
            coroutineHelper.launch {
                log("Request failed, status: ${response?.status}")
                // HandleOfflineBlock is given this API and this handler, so it can call back into
                // both.
                HandleOfflineBlock(this@ClientAPI, response, this@ErrorHandler)()
            }
        }
    }

    /**
     * Positional arguments follow declaration order: auth, offline, errors, session id, no money.
     * The defaults handle everything except the no-money reset on success.
     */
    @Suppress("MemberVisibilityCanPrivate", "MemberVisibilityCanBePrivate")
    data class HandlerOptions(
            val handleAuth: Boolean = true,
            val handleOffline: Boolean = true,
            val handleErrors: Boolean = true,
            val handleSessionId: Boolean = true,
            val handleNoMoney: Boolean = false
    ) {
        companion object {
            /**
             * noErrorHandling returns whatever comes back, offlineErrorHandling keeps only offline
             * and session handling, and noMoneyHandling turns everything on.
             */
            val noErrorHandling = HandlerOptions(false, false, false, false)
            val offlineErrorHandling = HandlerOptions(false, true, false, true)
            val noMoneyHandling = HandlerOptions(true, true, true, true, true)
        }
    }
}
