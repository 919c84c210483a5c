/*
 * Serializable sealed base for event actions whose subclasses supply close controls and content
 * mode, and may override the duration and interaction defaults.
 */
package look.model

import kotlinx.serialization.Serializable

@Serializable sealed class CloseableBaseAction : BaseAction(){
    override val actionType: ActionType  = ActionType.event
    abstract val contentMode :ContentMode?
    abstract val closeButton : CloseButton?
    abstract val closeImage : CloseImage?
    open val actionContent : ContentData? get() = null
    /**
     * True when either close control is set, so a close image alone counts as a button.
     */
    fun hasButton() : Boolean  = closeButton!= null || closeImage!= null
    open fun shouldControlDuration(): Boolean = true
    open fun shouldControlInteraction(): Boolean = false
}
