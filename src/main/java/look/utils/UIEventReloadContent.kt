/*
 * A UI event that asks for one content item, given by its id, to reload.
 */
package look.utils

data class UIEventReloadContent(val contentId: String): UIEvent(EnumUIEvent.ReloadContent)
