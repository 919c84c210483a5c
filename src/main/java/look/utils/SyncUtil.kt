package look.utils

/**
 * File-private, so other files in the package can declare their own TAG without clashing.
 */
private const val TAG = "SyncUtil"
