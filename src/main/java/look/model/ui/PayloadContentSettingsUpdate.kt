/*
 * ContentSettingsUpdate payload; layerId and content may both be null.
 */
package look.model.ui

data class PayloadContentSettingsUpdate(val layerId: String?, val content: UIContentData?) :
  LookCallbackPayload(EnumCallbackType.ContentSettingsUpdate)
