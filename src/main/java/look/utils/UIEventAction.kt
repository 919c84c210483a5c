/*
 * UI event carrying an action id, tagged EnumUIEvent.Action.
 */
package look.utils

internal data class UIEventAction(val actionId: String): UIEvent(EnumUIEvent.Action)
