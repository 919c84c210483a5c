package look.utils

/**
 * The kind of a log line; Logger writes the types it is given (Debug only in debug builds).
 */
enum class LogType {
    Other,
    Debug,
    Http,
    Socket,
    Sync,
    Layout,
    Download,
    ContentRotation
}
