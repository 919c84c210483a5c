package look.utils

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private const val TAG = "CoroutineUtil"

/**
 * Runs the library's background work. A failing block is logged and leaves the others running.
 */
class CoroutineUtil {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e ->
        Logger.log(tag = TAG, message = "uncaught: ${e.stackTraceToString()}")
    })

    fun launch(block: suspend CoroutineScope.() -> Unit) {
        launchJob(block)
    }

    fun launchJob(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
