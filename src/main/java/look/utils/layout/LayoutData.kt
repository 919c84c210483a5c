/*
 * Holds the script, orientations and actions of the layout on screen, and defines a serializable
 * State snapshot that is used to save and restore layout progress. State is built in fromState
 * from an AM.State plus the layout's script id and a cycle id. fromStateWithLayoutsActions copies
 * a State and replaces only its layout actions. release drops the script and actions but keeps
 * both orientations.
 */
package look.utils.layout

import kotlinx.serialization.Serializable
import look.model.BaseAction
import look.model.Orientation
import look.model.Script
import look.utils.layout.actions.AM
import look.utils.layout.actions.ChangeSceneAction
import look.utils.layout.actions.LayoutAction
import look.utils.layout.content.ContentDataProvider

class LayoutData (
        var script: Script? = null,
        var currentOrientation: Orientation = Orientation.landscape,
        var sourceOrientation: Orientation = Orientation.landscape,
        var actions: List<BaseAction> = listOf()
) {

    /**
     * True only when a script is present and its scriptID equals the literal "ScriptDefaultID";
     * with no script the left side is null, so the result is false.
     */
    fun isDefault() = (script?.scriptID == "ScriptDefaultID")

    fun release() {
        script = null
        actions = listOf()
    }

    /**
     * Falls back to 1 when there is no script or it has no scenes list, so callers such as the
     * rotation check see one scene rather than zero.
     */
    fun sceneSize() = script?.scenes?.size ?: 1


    /**
     * State to save/restore layout
     *
     * @param cycle String? - Cycle ID
     * @param scriptID - Layout scriptID
     * @param currentSceneState SceneData.State - State of current scene
     * @param playlistState ContentDataProvider.State? - State of Playlist in the layout
     * @param changeSceneActions List<ChangeSceneAction> - List of applied Change Scene Actions
     * @param layoutActions List<LayoutAction> - List of applied Layout Actions
     * @param sceneRotationState SceneRotator.SceneRotationState - State of scene rotation
     */
    @Serializable
    data class State(
            val cycle: String? = null,
            val scriptID: String? = null,
            val currentSceneState: SceneData.State,
            val playlistState: ContentDataProvider.State? = null,
            val changeSceneActions: MutableList<ChangeSceneAction> = mutableListOf(),
            val layoutActions:  MutableList<LayoutAction> = mutableListOf<LayoutAction>(),
            val sceneRotationState: SceneRotator.SceneRotationState = SceneRotator.SceneRotationState()
    ) {
        /**
         * A getter with no backing field, so it is read from currentSceneState each time and is
         * not written out by kotlinx.serialization.
         */
        val mainCDPState get() = currentSceneState.getMainCDPState()
        fun hasChangeActions(): Boolean {
            return changeSceneActions.isNotEmpty()
        }
        fun canRotateScene(): Boolean {
            // Rotation is allowed only while both lists are empty; for example, a single applied
            // ChangeSceneAction blocks it.
            return (currentSceneState.updateSceneActions.isEmpty() && changeSceneActions.isEmpty())
        }

        companion object {
            fun fromState(layout: LayoutData, amState: AM.State, cycleId: String? = null,
                          isLac: Boolean = amState.layoutActions.isNotEmpty()): State {
                return State(cycle = cycleId, scriptID = layout.script?.scriptID,
                    currentSceneState = amState.currentSceneState,
                    playlistState = amState.playlistState,
                    changeSceneActions = amState.changeSceneActions,
                    layoutActions = amState.layoutActions,
                    sceneRotationState = amState.sceneRotationState
                )
            }

            /**
             * Copies every field of state except layoutActions, which becomes a new mutable copy
             * of actions, so later changes to the caller's list do not reach the returned State.
             */
            fun fromStateWithLayoutsActions(state: State, actions: List<LayoutAction>) : State =
                    State(
                        cycle = state.cycle, scriptID = state.scriptID,
                        currentSceneState = state.currentSceneState,
                        playlistState = state.playlistState,
                        changeSceneActions = state.changeSceneActions,
                        layoutActions = actions.toMutableList(),
                        sceneRotationState = state.sceneRotationState
                    )
        }
    }
}
