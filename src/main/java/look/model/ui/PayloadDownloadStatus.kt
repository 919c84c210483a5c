/*
 * DownloadStatus payload pairing a Long progress with an isDownloading flag.
 */
package look.model.ui

data class PayloadDownloadStatus(val progress: Long, val isDownloading: Boolean) :
  LookCallbackPayload(EnumCallbackType.DownloadStatus)
