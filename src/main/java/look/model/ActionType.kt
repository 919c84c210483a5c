package look.model

/**
 * Constant names are lowercase, so name yields lowercase strings.
 */
enum class ActionType {
    /** The execute actions that register an event (function) */
    event,

    /** The execute actions that modify storage data */
    modifier
}
