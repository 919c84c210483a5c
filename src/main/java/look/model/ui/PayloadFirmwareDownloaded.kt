/*
 * FirmwareDownloaded payload holding one non-null filePath string.
 */
package look.model.ui

data class PayloadFirmwareDownloaded(val filePath: String) :
  LookCallbackPayload(EnumCallbackType.FirmwareDownloaded)
