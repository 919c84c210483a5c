/*
 * Routes each UI event to the collaborator that handles it. Widget, action, content-end and
 * content-failure events go to the layout helper. Screenshots go to the screenshot manager, reload
 * requests to the content manager, and sync requests start a sync. Network-state changes go to the
 * network manager. Location updates are compared with the stored device info, and only a changed
 * position is written back and followed by a GPS status push. Every collaborator is resolved
 * lazily from the kodein container, so each must be bound there before the first event that uses
 * it arrives.
 */
package look.utils

import look.model.DeviceInfo
import look.model.GpsM
import look.network.NetworkManager
import look.repository.RepositoryDeviceInfo
import look.utils.download.DownloadManager
import look.utils.items.ContentManager
import look.utils.layout.LayoutHelper
import look.utils.screenshot.ScreenshotManager
import org.kodein.di.erased.instance

class UIEventHandler {
    private val layoutHelper: LayoutHelper by kodein.instance()
    private val contentManager: ContentManager by kodein.instance()
    private val syncUtil: SyncUtil by kodein.instance()
    private val pushUpdateUtil: PushUpdateUtil by kodein.instance()
    private val repositoryDeviceInfo: RepositoryDeviceInfo by kodein.instance()
    private val screenshotManager: ScreenshotManager by kodein.instance()
    private val downloadManager: DownloadManager by kodein.instance()
    private val networkManager: NetworkManager by kodein.instance()

    /**
     * Dispatches on the concrete event subclass. Because the when is used as a statement, an event
     * type not listed here does nothing.
     */
    fun onEvent(event: UIEvent) {
        // The reload branch passes a lambda that restarts downloads, and ContentManager decides
        // when that lambda runs. The sync branch passes three true flags to SyncConfig.
        when(event) {
            is UIEventWidgetAction -> layoutHelper.onWidgetAction(event.widgetId)
            is UIEventContentEnd -> layoutHelper.onContentEnd(event.contentId, event.layerId)
            is UIEventContentFailed -> layoutHelper.onContentFailed(event.contentId, event.layerId)
            is UIEventScreenshot -> screenshotManager.sendScreenshot(event.screenshotData)
            is UIEventReloadContent -> contentManager.reload(event.contentId) { downloadManager.restartDownload() }
            is UIEventAction -> layoutHelper.onAction(event.actionId)
            is UIEventSync -> syncUtil.startSync(SyncConfig(true, true, true))
            is UIEventLocationUpdate -> {
                val info: DeviceInfo = repositoryDeviceInfo.info
                val gps = GpsM(event.lat, event.lon)
                // push an update only when the position actually changed
                if (info.gps != gps) {
                    // The position is assigned before doUpdate is called. Reversing the two lines
                    // would push the GPS status while the old position is still stored.
                    info.gps = gps
                    pushUpdateUtil.doUpdate(UpdateType.GPSStatus)
                }
            }
            is UIEventNWStateUpdate -> {
                // Forwards the boolean unchanged, and NetworkManager decides how to interpret it.
                networkManager.updateNWState(event.state)
            }
        }
    }


}
