/*
 * Holds the device's runtime mode flags and announces their changes as internal EventBus events.
 * Most changes log and publish only when the value actually differs, so repeated sets stay quiet;
 * offlineMode is the exception. Only noMoney and deviceBlocked are persisted through
 * RepositoryAppState, and init restores just noMoney, so every other flag starts false in a new
 * instance. SettingsManager reads the sleep and silent flags to override volume and brightness.
 */
package look.utils.layout

import look.model.AppState
import look.model.Events
import look.model.ui.PayloadSleepMode
import look.repository.RepositoryAppState
import look.repository.RepositoryAuthData
import look.utils.EventBus
import look.utils.LogType
import look.utils.Logger
import look.utils.kodein
import org.kodein.di.erased.instance

private const val TAG = "StateHelper"

class StateHelper {

    private val eventBus: EventBus by kodein.instance()
    private val repositoryAuthData: RepositoryAuthData by kodein.instance()
    private val repositoryAppState: RepositoryAppState by kodein.instance()

    private var sleepMode: Boolean = false

    private var downloadRestricted: Boolean = false

    var deviceBlocked: Boolean = false
        set(value) {
            if (field != value) {
                Logger.log(LogType.Debug, TAG, "deviceBlocked -> prev: $field, new: $value")
                field = value
                // Only the change to blocked publishes an event; unblocking just updates the field
                // and logs.
                if (value) eventBus.sendInternalEvent(Events.MsgDeviceBlocked)
            }
        }

    private var silentMode: Boolean = false

    var noMoney: Boolean = false
        set(value) {
            if (field != value) {
                Logger.log(LogType.Debug, TAG, "noMoney -> prev: $field, new: $value")
                field = value
                // Unlike deviceBlocked, the event fires on both changes and no payload is passed
                // here, so listeners read noMoney to learn the new value.
                eventBus.sendInternalEvent(Events.MsgNoMoney)
            }
        }

    // The event is sent and the state saved even when the value did not change.
    var offlineMode: Boolean = false
        set(value) {
            if (field != value) {
                Logger.log(LogType.Debug, TAG, "offlineMode -> prev: $field, new: $value")
                field = value
            }
            eventBus.sendInternalEvent(Events.MsgOfflineMode)
            saveState()
        }

    fun init() {
        // Assigns through the noMoney setter, so a saved true value fires MsgNoMoney; when nothing
        // is saved the flag stays false.
        repositoryAppState.getState()?.let {
            noMoney = it.noMoney
        }
    }

    /**
     * Only these two flags are saved; sleep, silent, download restriction and offline state are
     * not persisted.
     */
    fun saveState() {
        val blocked = deviceBlocked
        val noMoney = noMoney
        repositoryAppState.saveState(
            AppState(
                noMoney = noMoney,
                deviceBlocked = blocked
            )
        )
    }

    fun isInitialized() = repositoryAuthData.isInitialized()

    fun isSleepMode() = sleepMode

    fun sleep(sleepMode: Boolean) {
        if (this.sleepMode != sleepMode) {
            Logger.log(LogType.Debug, TAG, "sleep() -> prev: ${this.sleepMode}, new: $sleepMode")
            this.sleepMode = sleepMode
            eventBus.sendInternalEvent(Events.MsgSleepMode, PayloadSleepMode(sleepMode))
        }
    }

    fun isDownloadRestricted() = downloadRestricted

    fun restrictDownload(restrictDownload: Boolean) {
        if (downloadRestricted != restrictDownload) {
            Logger.log(LogType.Debug, TAG, "restrictDownload() -> prev: ${downloadRestricted}, new: ${restrictDownload}")
            downloadRestricted = restrictDownload
            eventBus.sendInternalEvent(Events.MsgRestrictDownload)
        }
    }

    fun isSilentMode() = silentMode

    fun silentMode(silentMode: Boolean) {
        if (this.silentMode != silentMode) {
            Logger.log(LogType.Debug, TAG, "silentMode() -> prev: ${this.silentMode}, new: $silentMode")
            this.silentMode = silentMode
            eventBus.sendInternalEvent(Events.MsgSilentMode)
        }
    }

    /**
     * The first three flags are set directly and publish nothing. The last three go through their
     * setters: deviceBlocked publishes nothing when cleared, noMoney fires MsgNoMoney if it was
     * true, and offlineMode, assigned last, always fires MsgOfflineMode and saves the already
     * cleared flags.
     */
    fun resetState() {
        sleepMode = false
        silentMode = false
        downloadRestricted = false
        deviceBlocked = false
        noMoney = false
        offlineMode = false
    }
}
