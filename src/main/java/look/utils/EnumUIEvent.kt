/*
 * Names the kinds of user-interface events; carries no data or behavior.
 */
package look.utils

enum class EnumUIEvent {
    WidgetAction,
    Screenshot,
    Action,
    ReloadContent,
    Sync,
    ContentEnd,
    ContentFailed,
    LocationUpdated,
    NWStateUpdated
}
