/*
 * A widget view for weather models that can also be given a forecast to show.
 */
package hk.norlelor.look_core.ui.widgets.weather;

import hk.norlelor.look_core.ui.widgets.common.WidgetView;

import look.model.ui.UIWidgetWeather;

public interface WeatherView extends WidgetView<UIWidgetWeather> {

    void updateForecastData(ForecastData forecastData);

}
