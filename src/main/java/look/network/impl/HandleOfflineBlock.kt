package look.network.impl

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request

import kotlinx.coroutines.delay

internal class HandleOfflineBlock(private val api: ClientAPI, private val response: HttpResponse?,
                                  private val handler: ClientAPI.ErrorHandler) {

    suspend operator fun invoke() {
        api.log("handleOffline(): request = ${response?.request?.url}; inProgress = ${handler.inProgress.get()}")
        // Does nothing while the handler's inProgress flag is set; sets it otherwise.
        if (handler.inProgress.getAndSet(true)) {
            return
        }
        api.stateHelper.offlineMode = true

        // Poll the server every 5 seconds until it answers again
        while (!api.pingServer()) {
            delay(5000L)
        }
        // Reached only after a ping succeeds; the polling loop has no cap.
        api.stateHelper.offlineMode = false
        handler.inProgress.set(false)
    }
}
