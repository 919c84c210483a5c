/*
 * Outcome of one sync step: a success flag plus an optional SyncError.
 */
package look.utils

data class SyncResult(
    var succeed: Boolean = true,
    var error: SyncError? = null
)
