/*
 * Plain enum of twenty-three message kinds, all prefixed Msg, with no fields or methods. Each
 * constant carries only its name and declaration position.
 */
package look.model

enum class Events {
    MsgOfflineMode,
    MsgDeviceGone,
    MsgDeviceBlocked,
    MsgNoMoney,
    MsgActivationStatusUpdate,
    MsgLabelDataUpdate,
    MsgLabelDataDownloadDone,
    MsgFirmwareDownloadDone,
    MsgContentShow,
    MsgContentSynced,
    MsgContentUpdate,
    MsgContentSettingsUpdate,
    MsgWidgetsUpdate,
    MsgDownloadProgressUpdate,
    MsgCycleChange,
    MsgSleepMode,
    MsgSilentMode,
    MsgRestrictDownload,
    MsgRestart,
    MsgScreenshot,
    MsgSyncData,
    MsgSocketOpened,
    MsgSocketClosed
}
