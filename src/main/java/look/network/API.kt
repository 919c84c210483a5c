/*
 * Suspend interface for the device's server traffic. It covers fetching the profile, plugins,
 * cycles, layers, layouts, widgets, content, schedules and timelines, and sending screenshots,
 * logs, statistics and profile updates. It also handles downloading items by byte range. Most
 * calls return a nullable result, so callers must handle null.
 */
package look.network

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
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
import look.utils.screenshot.ScreenshotIdRequest
import look.utils.screenshot.ScreenshotIdResponse

interface API {
    suspend fun getProfile(): DeviceProfile?
    suspend fun getPluginInfo():  List<PluginInfo>?
    suspend fun initializationStart(request : RequestInit) : HttpResponse?
    suspend fun initializationEnd(request : InitialProfileUpdate) : HttpResponse?
    suspend fun getCycles(): List<Cycle>?
    suspend fun getLayers(layerID: String): List<RawLayer>?
    suspend fun getCycleLayout(layoutID: String): RawScript?
    suspend fun getLayerWidgets(layerID: String): List<RawWidgetBase>?
    suspend fun getCycleContent(cycleID: String): List<Content>?
    suspend fun getContentModel(contentID: String): Content?
    suspend fun getSchedule(): RawSchedule?
    suspend fun getLatestSoftwareVersion(infoUrl : String): SoftwareVersion?
    suspend fun get(targetUrl : String): HttpResponse?
    suspend fun getTimeline(scheduleId: String, timelineId: String): RawTimeline?
    suspend fun sendScreenshot(id : String, fName: String, bytes : ByteArray) : HttpResponse?
    suspend fun getScreenshotID(request: ScreenshotIdRequest) : ScreenshotIdResponse?
    suspend fun sendLogs(fName: String, bytes : ByteArray) : HttpResponse?
    suspend fun updateStatistics(json: String) : HttpResponse?
    suspend fun getDownloadItemInfo(itemURL: String) : HttpResponse?
    suspend fun getDownloadItemPart(itemURL: String, start: Long, end: Long) : HttpResponse?
    suspend fun getDownloadItemPartStreaming(itemURL: String, start: Long, end: Long) : HttpStatement
    suspend fun authRequest(hash : String) : HttpResponse?
    suspend fun pingServer() : Boolean
    /**
     * Takes the BaseProfileUpdate parent type, so any subclass, including those of
     * BaseDataProfileUpdate, can be sent.
     */
    suspend fun updateProfile(data : BaseProfileUpdate) : HttpResponse?
}
