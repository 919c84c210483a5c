/*
 * Checks whether incoming layout actions still agree with what is cached in CacheModel. Change and
 * update actions are checked by looking up the cached action with the same id through findAction.
 * The cached entry must also have the expected subtype, and then a fixed set of fields is
 * compared. A missing entry or any mismatch gives false. Layout actions are valid only when a
 * script is cached for their current content id.
 */
package look.utils.layout

import look.data.memorycache.CacheModel
import look.model.ContentEventAction
import look.model.FSEventAction
import look.model.SceneEventAction
import look.utils.kodein
import look.utils.layout.actions.ChangeSceneAction
import look.utils.layout.actions.LayoutAction
import look.utils.layout.actions.UpdateSceneAction
import org.kodein.di.erased.instance

class Validator {

    private val cacheModel: CacheModel by kodein.instance()

    fun isValidLayoutAction(action: LayoutAction): Boolean {
        return cacheModel.data.scripts[action.cdpState?.currentContentId] != null
    }

    fun isValidChangeAction(action: ChangeSceneAction): Boolean {
        // Dispatches on the base action's subtype, and each branch compares a different set of
        // fields; for example, scene actions compare sceneId but not content.
        return when (val baseAction = action.baseAction) {
            is FSEventAction -> isValidFSEventAction(baseAction)
            is SceneEventAction -> isValidSceneEventAction(baseAction)
            is ContentEventAction -> isValidContentEventAction(baseAction)
        }
    }

    fun isValidUpdateAction(action: UpdateSceneAction): Boolean {
        // FS base actions are checked exactly as in change actions; any other base action must
        // match a cached ContentEventAction.
        if (action.baseAction is FSEventAction) return isValidFSEventAction(action.baseAction)
        // Returns false when the incoming base action is not a ContentEventAction, even if a
        // cached one exists under its id. Only enabled, content and the close and mode fields are
        // compared here, not sceneId or layerId.
        return when (val baseAction = findAction<ContentEventAction>(action.baseAction.id)) {
            null -> false
            else -> action.baseAction is ContentEventAction &&
                    baseAction.enabled == action.baseAction.enabled &&
                    baseAction.content == action.baseAction.content &&
                    baseAction.closeButton == action.baseAction.closeButton &&
                    baseAction.closeImage == action.baseAction.closeImage &&
                    baseAction.contentMode == action.baseAction.contentMode
        }
    }

    private fun isValidFSEventAction(action: FSEventAction): Boolean {
        // Example: an incoming FS action with id "a" and enabled true, against a cached "a" with
        // enabled false, gives false.
        return when (val baseAction = findAction<FSEventAction>(action.id)) {
            null -> false
            else -> baseAction.enabled == action.enabled &&
                    baseAction.content == action.content &&
                    baseAction.closeButton == action.closeButton &&
                    baseAction.closeImage == action.closeImage &&
                    baseAction.contentMode == action.contentMode
        }
    }

    private fun isValidSceneEventAction(action: SceneEventAction): Boolean {
        return when (val baseAction =
            findAction<SceneEventAction>(action.id)) {
            null -> false
            else -> baseAction.enabled == action.enabled &&
                    baseAction.sceneId == action.sceneId &&
                    baseAction.closeButton == action.closeButton &&
                    baseAction.closeImage == action.closeImage &&
                    baseAction.contentMode == action.contentMode
        }
    }

    private fun isValidContentEventAction(action: ContentEventAction): Boolean {
        return when (val baseAction =
            findAction<ContentEventAction>(action.id)) {
            null -> false
            else -> baseAction.enabled == action.enabled &&
                    baseAction.sceneId == action.sceneId &&
                    baseAction.layerId == action.layerId &&
                    baseAction.content == action.content &&
                    baseAction.closeButton == action.closeButton &&
                    baseAction.closeImage == action.closeImage &&
                    baseAction.contentMode == action.contentMode
        }
    }

    /**
     * The reified T lets the `is T` check run at runtime. An id that is missing, or that maps to
     * another subtype, returns null, so asking for a SceneEventAction under an id holding an
     * FSEventAction makes the check fail.
     */
    private inline fun <reified T> findAction(actionId: String): T? {
        return when (val baseAction = cacheModel.actions[actionId]) {
            is T -> baseAction
            else -> null
        }
    }
}
