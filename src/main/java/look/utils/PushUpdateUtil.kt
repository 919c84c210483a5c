package look.utils

/**
 * Private to this file, so other files can declare their own TAG.
 */
private const val TAG = "PushUpdateUtil"
