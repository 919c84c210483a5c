/*
 * Extension helpers that read an action's content id from its cdpState and return the actions that
 * follow a given action in a list.
 */
package look.utils.layout.actions

private const val TAG = "ActionManager"

private const val ACTION_DURATION_THRESHOLD = 500L

private const val ACTION_SKIP_THRESHOLD = 500L

fun LayoutAction.contentName(): String {
    return contentId() ?: "unknown"
}

fun LayoutAction.contentId(): String? {
    return cdpState?.currentContentId
}

fun List<LayoutAction>.nextActions(action: LayoutAction): List<LayoutAction> {
    val nextActionIndex = this.indexOf(action)

    // A missing action (index -1) or the last action gives an empty list; index 1 of three returns
    // only the action at index 2.
    return if (nextActionIndex >= 0 && nextActionIndex < this.lastIndex) {
        this.subList(nextActionIndex + 1, this.size).toList()
    } else {
        emptyList()
    }
}
