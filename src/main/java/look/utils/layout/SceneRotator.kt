/*
 * Counts down to the next scene rotation and keeps that countdown across pauses and saved state.
 * update stops any running timer and, when the listener's rotation is enabled, starts one for the
 * part of the delay not yet used. pause adds the time since startTime to skip, and state()
 * captures startTime and skip for a later update to resume from. When the timer fires, rotateScene
 * resets the progress and asks the listener to rotate, but only if a countdown is still marked in
 * progress.
 */
package look.utils.layout

import com.soywiz.klock.DateTime
import kotlinx.serialization.Serializable
import look.model.raw.SceneRotation
import look.utils.LogType
import look.utils.Logger
import look.utils.Timer
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "SceneRotator"

class SceneRotator(val listener: Listener) {

    @Serializable
    data class SceneRotationState(
        val enabled: Boolean = false,
        val delay: Int = 0,
        var startTime: Long = 0,
        var skip: Long = 0,
    ) {
        fun delayMSec(): Long =
            (delay * 1000).toLong()

        /**
         * For example, a delay of 30 with skip 12000 gives 18000 ms still to wait.
         */
        fun delayMSecWithSkip(): Long =
            delay * 1000 - skip
    }

    interface Listener {
        fun canRotate(): Boolean
        val sceneRotation: SceneRotation
        fun rotateScene()
    }

    private val log: (String) -> Unit = { Logger.log(LogType.Layout,TAG, it) }

    /**
     * Set while a countdown runs; pause and rotateScene act only when it is set, so a callback
     * after release does nothing.
     */
    private var inProgress = AtomicBoolean(false)
    var timer: Timer? = null
    var startTime: Long = 0L
    var skip: Long = 0

    fun update(state: SceneRotationState? = null) {
        timer?.stop()
        listener.sceneRotation.takeIf { it.enabled }?.also { sceneRotation ->
            // A saved skip is kept only while it lies within the current rotation delay
            state?.skip?.also {
                // With a 10 s delay, a skip of 4000 is kept but 12000 becomes 0; with no saved
                // state, the current skip stays.
                skip = if (it in 0 until sceneRotation.delayMSec()) state.skip else 0
            }
            startTimer()
        } ?: run {
            startTime = 0
            skip = 0
            inProgress.set(false)
        }
    }

    fun pause() {
        timer?.stop()
        listener.sceneRotation.takeIf { it.enabled }?.also {
            if (inProgress.get()) {
                startTime.also { start ->
                    if (start != 0L) {
                        // A countdown started at 1000 and paused at 5000 adds 4000 to skip, so
                        // repeated pauses add up.
                        skip += DateTime.nowLocal().local.unixMillisLong - start
                    }
                }
                inProgress.set(false)
            }
        }
    }

    fun state(): SceneRotationState =
        SceneRotationState(
            listener.sceneRotation.enabled,
            listener.sceneRotation.delay,
            startTime,
            skip,
        )

    fun release() {
        inProgress.set(false)
        timer?.stop()
        startTime = 0
        skip = 0
    }

    private fun startTimer() {
        listener.sceneRotation.takeIf { it.enabled }?.also { sceneRotation ->
            if (listener.canRotate()) {
                Timer().also { ref ->
                    // Wait only for the remaining time; fall back to the full delay if the remainder is out of range
                    ((sceneRotation.delayMSec() - skip).let {
                        // With a 10 s delay and skip 4000 this waits 6000; a skip of 0 also lands
                        // on the full delay.
                        if (it >= 0 && it < sceneRotation.delayMSec()) it else sceneRotation.delayMSec()
                    }).also { delay ->
                        inProgress.set(true)
                        startTime = DateTime.nowLocal().local.unixMillisLong

                        ref.start(delay) {
                            rotateScene()
                        }

                        timer = ref
                    }
                }
            } else {
                // When canRotate refuses, no timer starts and nothing resumes until update is
                // called again.
                inProgress.set(false)
            }
        } ?: run {
            inProgress.set(false)
        }
    }

    private fun rotateScene() {
        // Cleared first so the next countdown runs the full delay.
        skip = 0
        startTime = 0
        (listener.sceneRotation).takeIf { it.enabled }?.also {
            if (inProgress.get()) {
                inProgress.set(false)
                listener.rotateScene()
            }
        }
    }
}
