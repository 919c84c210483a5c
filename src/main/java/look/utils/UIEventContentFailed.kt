/*
 * UI event with content and layer ids, tagged EnumUIEvent.ContentFailed.
 */
package look.utils

internal data class UIEventContentFailed(val contentId: String, val layerId: String): UIEvent(EnumUIEvent.ContentFailed)
