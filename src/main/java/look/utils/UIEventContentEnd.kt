/*
 * UI event with content and layer ids, tagged EnumUIEvent.ContentEnd.
 */
package look.utils

internal data class UIEventContentEnd(val contentId: String, val layerId: String): UIEvent(EnumUIEvent.ContentEnd)
