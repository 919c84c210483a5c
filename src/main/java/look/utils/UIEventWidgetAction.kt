/*
 * A UI event that names the widget whose action was triggered.
 */
package look.utils

data class UIEventWidgetAction(val widgetId: String) : UIEvent(EnumUIEvent.WidgetAction)
