/*
 * Connects one weather widget model to its WeatherView and to the application's weather manager.
 * Attaching pushes a cached forecast straight to the view if one exists; otherwise it registers
 * the adapter as a listener keyed by the widget id. Each update is cached and pushed to the view.
 * Detaching unregisters and drops the cache, so the next attach registers again.
 */
package hk.norlelor.look_core.ui.widgets.weather;

import android.content.Context;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.managers.weather.WeatherListener;
import hk.norlelor.look_core.ui.widgets.WidgetHelper;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetAdapter;

import look.model.ui.UIWidgetWeather;

public class WeatherAdapter extends BaseWidgetAdapter<UIWidgetWeather, WeatherView> implements WeatherListener {

    private ForecastData mForecastData;

    public WeatherAdapter(UIWidgetWeather weather) {
        super(weather);
    }

    @Override
    public void attachView(){
        if(mForecastData != null){
            mView.updateForecastData(mForecastData);
        } else {
            CoreApplication.getController().getWeatherManager().addListener(this);
        }
    }

    @Override
    public void detachView(){
        CoreApplication.getController().getWeatherManager().removeListener(this);
        mForecastData = null;
    }

    @Override
    protected WeatherView createView(Context context) {
        return WidgetHelper.getWeatherView(context);
    }

    @Override
    public String getWeatherListenerId() {
        return mData.getId();
    }

    @Override
    public UIWidgetWeather getWeatherData() {
        return mData;
    }

    @Override
    public void onWeatherUpdate(ForecastData forecastData) {
        mForecastData = forecastData;
        mView.updateForecastData(mForecastData);
    }
}
