/*
 * Lists the widget kinds; UIWidgetWeather uses Weather as its default type.
 */
package look.model.ui

enum class WidgetType {
    Text,
    Ticker,
    Weather,
    Logo,
    Clock,
    Button,
    CloseButton
}
