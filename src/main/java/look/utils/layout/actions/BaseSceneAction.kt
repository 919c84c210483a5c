package look.utils.layout.actions

import kotlinx.serialization.Serializable
import look.model.CloseableBaseAction

@Serializable
sealed class BaseSceneAction {
    // Base action that can control a scene
    abstract val baseAction: CloseableBaseAction
    /**
     * Interaction control also needs the base action to allow it.
     */
    abstract val controlInteraction: Boolean

    /**
     * The timer runs only when this and the base action's duration control are both on.
     */
    abstract val controlTimeout: Boolean

    // When scene was started
    abstract var startTime: Long
    /**
     * Milliseconds subtracted from the real duration.
     */
    abstract var skip: Long

    // Is scene marked as stopped
    abstract var isStopped: Boolean


    // Idle timeout is given in seconds, durations are in milliseconds
    fun durationReal(): Long = baseAction.idleTimeout * 1000L

    /**
     * An idleTimeout of 10 with a skip of 3000 gives 7000 ms.
     */
    fun durationWithSkip(): Long = (baseAction.idleTimeout * 1000L - skip)

    //If duration with skip is more than real, then duration when inside scene is 0.
    fun durationWithSkipSafe(): Long = durationWithSkip().takeIf { it in 0L..durationReal() } ?: 0

    /**
     * Should we timeout this scene.
     */
    fun useTimer() = controlTimeout && baseAction.shouldControlDuration()

    /**
     * Should we allow this scene to be controlled by user interaction.
     */
    fun shouldControlInteraction() = controlInteraction && baseAction.shouldControlInteraction()


}
