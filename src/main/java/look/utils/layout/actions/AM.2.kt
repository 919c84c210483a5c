package look.utils.layout.actions

/**
 * Private to this file, so the identical TAG in ActionUtils does not clash.
 */
private const val TAG = "ActionManager"
