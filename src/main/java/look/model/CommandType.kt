/*
 * Lists the command kinds, each paired with the string that identifies it when exchanged.
 */
package look.model

enum class CommandType constructor(
    /**
     * The wire string, never the enum name.
     */
    val value: String
) {
    SyncAll("sync_all"),
    /**
     * The schedule sync uses the bare "sync" string, distinct from SyncAll's "sync_all".
     */
    SyncSchedule("sync"),
    SyncProfile("profile"),
    SyncContent("content"),
    SyncWidget("widget"),
    Restart("restart"),
    Screenshot("screenshot"),
    UpdateConfig("update_config"),
    DeleteConfig("delete_config"),
    SendConfig("send_config"),
    ReloadContent("reload_content"),
    DeleteUnusedContent("delete_unused_content"),
    Action("action"),
    GetLogs("get_logs"),
    DeleteLogs("delete_logs"),
    InternalUpgrade("internal_upgrade");
}
