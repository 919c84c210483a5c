/*
 * Names the callback kinds; each payload subclass passes its own value to LookCallbackPayload.
 */
package look.model.ui

enum class EnumCallbackType {
  Initialization,
  ShowContent,
  ContentUpdate,
  ContentSettingsUpdate,
  WidgetUpdate,
  DownloadStatus,
  Screenshot,
  Restart,
  FirmwareDownloaded,
  UpdateScreenSettings,
  NoConnection,
  SleepMode,
  DeviceBlocked,
  LabelDataUpdated
}
