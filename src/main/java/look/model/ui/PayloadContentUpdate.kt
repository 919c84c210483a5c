/*
 * ContentUpdate payload; a null layerId must be handled before calling updateContent, which needs
 * a non-null id.
 */
package look.model.ui

data class PayloadContentUpdate(val layerId: String?, val content: UIContentData?) :
  LookCallbackPayload(EnumCallbackType.ContentUpdate)
