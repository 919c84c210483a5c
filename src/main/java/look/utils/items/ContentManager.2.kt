package look.utils.items

/**
 * Tag passed to Logger for messages written from this file.
 */
private const val TAG = "ContentManager"
