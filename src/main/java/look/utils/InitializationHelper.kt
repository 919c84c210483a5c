/*
 * Activates this device. A coroutine keeps posting the app type, activation code and device ID to
 * an initialization-start endpoint until the state helper reports the device is initialized, then
 * sends a device profile to an initialization-end endpoint. A private state enum drives the
 * branches of that loop and the status payload that notifyByState sends on the event bus after
 * each change. An atomic flag stops a second call from starting another loop while one is running;
 * that call only re-sends the current status. Success clears the activation code, and failure
 * clears all auth data.
 */
package look.utils

import io.ktor.http.HttpStatusCode
import io.ktor.http.Url
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import look.data.memorycache.CacheConfig
import look.model.DeviceInfo
import look.model.Events
import look.model.ui.InitializationStatus
import look.model.ui.PayloadInitialization
import look.network.InitialProfileUpdate
import look.network.NetworkManager
import look.network.RequestInit
import look.network.reserved
import look.network.response.ResponseInit
import look.network.util.JsonUtil
import look.repository.RepositoryAuthData
import look.repository.RepositoryDeviceInfo
import look.utils.layout.StateHelper
import org.kodein.di.erased.instance

private const val TAG = "InitializationHelper"

internal class InitializationHelper {

    /**
     * Set before the coroutine starts and cleared only after doInitialization returns, so a call
     * that overlaps a run just re-sends the status.
     */
    private val inProgress = AtomicBoolean(false)
    /**
     * Written only inside doInitialization, but notifyByState reads it from any caller of
     * initialization.
     */
    private var state = InitializationState.None

    private val repositoryAuthData: RepositoryAuthData by kodein.instance()
    private val repositoryDeviceInfo: RepositoryDeviceInfo by kodein.instance()
    private val eventBus: EventBus by kodein.instance()
    private val jsonUtil: JsonUtil by kodein.instance()
    private val coroutineHelper: CoroutineUtil by kodein.instance()
    private val stateHelper: StateHelper by kodein.instance()
    private val diskUtil: DiskUtil by kodein.instance()
    private val networkManager: NetworkManager by kodein.instance()

    /**
     * An explicit wl domain wins, label data means no domain, and otherwise the server URL host
     * goes through lookDomainName; a null config falls through to the else branch and yields null.
     */
    private fun getDomainName() = when {
        CacheConfig.config?.wlDomainName != null -> CacheConfig.config?.wlDomainName
        CacheConfig.config?.useLabelData == true -> null
        else -> CacheConfig.config?.serverUrl?.lookDomainName()
    }

    /**
     * The callback runs only when a new run is launched; if the device is already initialized and
     * no run is active, the call does nothing and the callback is never invoked.
     */
    fun initialization(callback: suspend (Boolean) -> Unit) {
        log("initialization(): inProgress = $inProgress")
        if (inProgress.get()) {
            notifyByState()
            return
        }

        if (!stateHelper.isInitialized()) {
            inProgress.set(true)
            coroutineHelper.launch {
                val result = doInitialization()
                inProgress.set(false)
                callback(result)
            }
        }
    }

    private suspend fun doInitialization(): Boolean {
        log("doInitialization(): state = $state")
        notifyByState()

        // The loop ends only when stateHelper reports initialized; a null start response ends the
        // whole run with false, without reaching the success or failure handling below.
        while (!stateHelper.isInitialized()) {
            val initStartResponse = networkManager.api.initializationStart(
                RequestInit(
                    CacheConfig.data.appType.title,
                    repositoryAuthData.activationCode,
                    repositoryAuthData.deviceID
                )
            ) ?: return false

            log("doInitialization(): code = ${repositoryAuthData.activationCode}, response = $initStartResponse")
            if (initStartResponse.status == HttpStatusCode.OK) {
                val responseInit = jsonUtil.parseOrNull(ResponseInit.serializer(), initStartResponse)
                // The first OK response only confirms the code: the state goes from None to
                // CodeConfirmed and the loop waits 5 s. Later OK responses decide whether the code
                // was wrong, a device was added, or the loop should keep polling.
                if (state == InitializationState.None) {
                    state = InitializationState.CodeConfirmed
                    log("doInitialization(): state = $state, code = ${repositoryAuthData.activationCode}")
                    notifyByState()
                    delay(5 * 1000)
                } else if (responseInit?.isWrongCode() == true) {
                    repositoryAuthData.clearActivationCode()
                    log("doInitialization(): state = $state, wrong code")
                    state = InitializationState.None
                    notifyByState()
                    delay(5 * 1000)
                } else if (responseInit?.deviceId != null && responseInit.salt != null) {
                    repositoryAuthData.updateDeviceIDAndSalt(
                        responseInit.deviceId,
                        responseInit.salt
                    )

                    state = InitializationState.NeedUpdateDeviceInfo
                    log("doInitialization(): new device is added, deviceId = ${responseInit.deviceId}, state = $state")
                    notifyByState()
                } else {
                    delay(5 * 1000)
                }
            } else {
                // failed to get deviceId
                state = InitializationState.None
                // Any non-OK status resets the state and the code, and the loop retries without
                // waiting.
                repositoryAuthData.clearActivationCode()
                notifyByState()
            }
        }

        // Reached only after the loop exits with stateHelper reporting initialized.
        val result = updateDeviceInfo()

        if (result) {
            repositoryAuthData.clearActivationCode()
            state = InitializationState.Done
            // Done is sent first, and then the state returns to None so a later run starts from
            // the beginning.
            notifyByState()
            state = InitializationState.None
            log("doInitialization(): initialization complete.")
        } else {
            // On failure the state is reset without any notification, so listeners keep the last
            // status they got.
            repositoryAuthData.clearAuthData()
            state = InitializationState.None
            log("doInitialization(): initialization failed.")
        }
        return result
    }

    private fun log(msg: String) {
        Logger.log(LogType.Debug, TAG, msg)
    }

    private fun notifyByState() {
        val msg = when (state) {
            InitializationState.None -> PayloadInitialization(
                InitializationStatus.Started,
                domain = getDomainName()
            )
            InitializationState.CodeConfirmed -> PayloadInitialization(
                InitializationStatus.CodeConfirmed,
                repositoryAuthData.activationCode,
                domain = getDomainName()
            )
            // Listeners already see Done here, before initializationEnd has returned.
            InitializationState.NeedUpdateDeviceInfo -> PayloadInitialization(
                InitializationStatus.Done,
                domain = getDomainName()
            )
            InitializationState.Done -> PayloadInitialization(
                InitializationStatus.Done,
                domain = getDomainName()
            )
        }
        eventBus.sendInternalEvent(Events.MsgActivationStatusUpdate, msg)
    }

    private suspend fun updateDeviceInfo(): Boolean {
        val deviceInfo = repositoryDeviceInfo.info
        val updateDeviceResponse = networkManager.api.initializationEnd(
            deviceInfoRequest(
                CacheConfig.data.appType.title,
                CacheConfig.data.version,
                deviceInfo,
            )
        )
        // Both a null response and any non-OK status count as failure.
        return updateDeviceResponse?.status == HttpStatusCode.OK
    }

    /**
     * Builds the profile from the cached device info. Missing network interface info gives an
     * empty IP string and an empty MAC list. Storage is the reserved disk status of the root
     * folder.
     */
    private fun deviceInfoRequest(
        software: String,
        version: String,
        deviceInfo: DeviceInfo,
    ) = InitialProfileUpdate(
        software = software,
        version = version,
        resolution = deviceInfo.resolution,
        hasGps = deviceInfo.hasGps,
        hasTouch = deviceInfo.hasTouch,
        hasCam = deviceInfo.hasCam,
        has3G = deviceInfo.has3G,
        hasRoot = deviceInfo.hasRoot,
        deviceModel = deviceInfo.deviceModel,
        manufacturer = deviceInfo.manufacturer,
        model = deviceInfo.model,
        osType = deviceInfo.osType,
        osVersion = deviceInfo.osVersion,
        osBuildNumber = deviceInfo.osBuildNumber,
        diagonal = deviceInfo.diagonal,
        size = deviceInfo.size,
        density = deviceInfo.density,
        cores = deviceInfo.cores,
        coresArch = deviceInfo.coresArch,
        cpu = deviceInfo.cpu,
        ram = deviceInfo.ram,
        hash = repositoryAuthData.hash,
        webViewVersion = deviceInfo.webViewVersion,
        webViewPackage = deviceInfo.webViewPackage,
        hasUpdater = deviceInfo.hasUpdater,
        deviceStartTime = deviceInfo.deviceStartTime,
        packageName = deviceInfo.packageName,
        updaterVersion = deviceInfo.updaterVersion,
        localIPAddress = deviceInfo.nwInterfacesInfo?.localIPAddress ?: "",
        macAddresses = deviceInfo.nwInterfacesInfo?.macAddresses ?: listOf(),
        gps = deviceInfo.gps,
        storage = diskUtil.getDiskStatus(CacheConfig.folderConfig().rootPath).reserved(),
        timezone = deviceInfo.timezone
    )

    private fun String.lookDomainName() = try {
        val domain = Url(this).host
            .removePrefix("www.")
        when (domain) {
            "api.reseller.example" -> "app.vendor.example"
            else -> domain
        }
    } catch (e: RuntimeException) {
        "app.vendor.example"
    }

    /**
     * NeedUpdateDeviceInfo is the state after the server returns a deviceId and salt. Done lasts
     * only while its notification is sent.
     */
    enum class InitializationState {
        None, CodeConfirmed, NeedUpdateDeviceInfo, Done
    }
}
