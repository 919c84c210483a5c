/*
 * Wraps java.util.Timer as a one-shot, restartable delay: start cancels any pending run, then
 * calls callback once after timeMillis on the timer's thread.
 */
package look.utils

import java.util.TimerTask

class Timer {
    private var timer: java.util.Timer? = null

    fun stop() {
        timer?.cancel()
    }

    fun start(
        timeMillis: Long,
        callback: () -> Unit
    ) {
        stop()
        timer = java.util.Timer().also {
            it.schedule(object: TimerTask() {
                override fun run() {
                    callback()
                }
            }, timeMillis)
        }
    }
}
