/*
 * A weather widget; its id keys it in WeatherManager, and its widget data says which location to
 * forecast.
 */
package hk.norlelor.look_core.managers.weather;

import hk.norlelor.look_core.ui.widgets.weather.ForecastData;
import look.model.ui.UIWidgetWeather;

public interface WeatherListener {
    String getWeatherListenerId();

    UIWidgetWeather getWeatherData();

    void onWeatherUpdate(ForecastData forecastData);
}
