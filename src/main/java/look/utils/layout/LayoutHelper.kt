package look.utils.layout

/**
 * File-private, so other files in this package can declare their own TAG without a clash.
 */
private const val TAG = "LayoutHelper"
