/*
 * Turns widget data into widget adapters, and view-kind enum values into concrete view objects.
 * getAdapter checks the runtime class of the data against the known widget types and falls back to
 * EmptyAdapter, so it never returns null. The static view getters build a new view on each call
 * for the given Context, and EmptyAdapter calls getLogoView. Several enum kinds map to the same
 * class, so an enum constant picks which implementation is requested, not always a distinct one.
 * Each switch handles every constant of its enum, so its default branch, which would return null,
 * is not reached.
 */
package hk.norlelor.look_core.ui.widgets;

import android.content.Context;

import hk.norlelor.look_core.ui.widgets.button.ButtonAdapter;
import hk.norlelor.look_core.ui.widgets.button.ButtonView;
import hk.norlelor.look_core.ui.widgets.button.impl.AllScreenButtonView;
import hk.norlelor.look_core.ui.widgets.button.impl.PlainButtonView;
import hk.norlelor.look_core.ui.widgets.button.impl.PlainImageButtonView;
import hk.norlelor.look_core.ui.widgets.clock.ClockAdapter;
import hk.norlelor.look_core.ui.widgets.clock.ClockView;
import hk.norlelor.look_core.ui.widgets.clock.impl.PlainClockView;
import hk.norlelor.look_core.ui.widgets.closebutton.CloseButtonAdapter;
import hk.norlelor.look_core.ui.widgets.closebutton.CloseButtonView;
import hk.norlelor.look_core.ui.widgets.closebutton.impl.CloseButtonViewImage;
import hk.norlelor.look_core.ui.widgets.closebutton.impl.CustomCloseButtonView;
import hk.norlelor.look_core.ui.widgets.common.BaseWidgetAdapter;
import hk.norlelor.look_core.ui.widgets.common.WidgetAdapter;
import hk.norlelor.look_core.ui.widgets.logo.LogoAdapter;
import hk.norlelor.look_core.ui.widgets.logo.LogoView;
import hk.norlelor.look_core.ui.widgets.logo.impl.PlainLogoView;
import hk.norlelor.look_core.ui.widgets.text.TextAdapter;
import hk.norlelor.look_core.ui.widgets.text.TextView;
import hk.norlelor.look_core.ui.widgets.text.impl.PlainTextView;
import hk.norlelor.look_core.ui.widgets.ticker.TickerAdapter;
import hk.norlelor.look_core.ui.widgets.ticker.TickerView;
import hk.norlelor.look_core.ui.widgets.ticker.impl.CustomTickerView;
import hk.norlelor.look_core.ui.widgets.ticker.impl.ValueAnimatorTickerView;
import hk.norlelor.look_core.ui.widgets.weather.WeatherAdapter;
import hk.norlelor.look_core.ui.widgets.weather.WeatherView;
import hk.norlelor.look_core.ui.widgets.weather.impl.CustomWeatherView;

import look.model.ui.UIWidget;
import look.model.ui.UIWidgetButton;
import look.model.ui.UIWidgetClock;
import look.model.ui.UIWidgetCloseButton;
import look.model.ui.UIWidgetLogo;
import look.model.ui.UIWidgetText;
import look.model.ui.UIWidgetTicker;
import look.model.ui.UIWidgetWeather;

/**
 * Holds only static members, and being abstract it cannot be created with new.
 */
public abstract class WidgetHelper {
    /**
     * Both constants currently produce a PlainClockView.
     */
    public enum CLOCK_VIEW {
        PLAIN_VIEW, CUSTOM_VIEW
    }

    /**
     * Each constant maps to its own ticker implementation; the trailing comma after the last
     * constant is legal Java.
     */
    public enum TICKER_VIEW {
        CUSTOM_VIEW, CUSTOM_ANIMATOR_VIEW,

    }

    public enum TEXT_VIEW {
        PLAIN_VIEW, CUSTOM_VIEW
    }

    /**
     * Both constants currently produce a PlainLogoView.
     */
    public enum LOGO_VIEW {
        PLAIN_VIEW, CUSTOM_VIEW
    }

    /**
     * Each constant maps to its own button implementation in getButtonView.
     */
    public enum BUTTON_VIEW {
        ALL_SCREEN_VIEW, PLAIN_VIEW, PLAIN_IMAGE_VIEW
    }


    /**
     * Checks run top to bottom and instanceof also matches subclasses, so the first matching
     * branch wins; for example, a UIWidgetClock gets a ClockAdapter. Any other type, and also null
     * (for which instanceof is false), falls through to EmptyAdapter.
     */
    public static WidgetAdapter getAdapter(UIWidget widgetData) {
        // The raw BaseWidgetAdapter type lets adapters with different generic parameters share one
        // variable before it is returned as a WidgetAdapter.
        BaseWidgetAdapter adapter = null;
        if (widgetData instanceof UIWidgetLogo) {
            adapter = new LogoAdapter((UIWidgetLogo) widgetData);
        } else if (widgetData instanceof UIWidgetClock) {
            adapter = new ClockAdapter((UIWidgetClock) widgetData);
        } else if (widgetData instanceof UIWidgetWeather) {
            adapter = new WeatherAdapter((UIWidgetWeather) widgetData);
        } else if (widgetData instanceof UIWidgetText) {
            adapter = new TextAdapter((UIWidgetText) widgetData);
        } else if (widgetData instanceof UIWidgetTicker) {
            adapter = new TickerAdapter((UIWidgetTicker) widgetData);
        } else if (widgetData instanceof UIWidgetButton) {
            adapter = new ButtonAdapter((UIWidgetButton) widgetData);
        } else if (widgetData instanceof UIWidgetCloseButton) {
            adapter = new CloseButtonAdapter((UIWidgetCloseButton) widgetData);
        } else {
            adapter = new EmptyAdapter(widgetData);
        }
        return adapter;
    }

    /**
     * Weather has a single implementation, so no kind argument is taken.
     */
    public static WeatherView getWeatherView(Context context) {
        return new CustomWeatherView(context);
    }

    /**
     * Switching on a null type throws NullPointerException, so callers must pass a constant.
     */
    public static ClockView getClockView(Context context, CLOCK_VIEW type) {
        ClockView view = null;
        switch (type) {
            case PLAIN_VIEW:
                view = new PlainClockView(context);
                break;
            case CUSTOM_VIEW:
                // custom view falls back to the plain one
                view = new PlainClockView(context);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * CUSTOM_VIEW gives CustomTickerView and CUSTOM_ANIMATOR_VIEW gives ValueAnimatorTickerView.
     */
    public static TickerView getTickerView(Context context, TICKER_VIEW type) {
        TickerView view = null;
        switch (type) {
            case CUSTOM_VIEW:
                view = new CustomTickerView(context);
                break;
            case CUSTOM_ANIMATOR_VIEW:
                view = new ValueAnimatorTickerView(context);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Both kinds currently produce a PlainTextView; a null type throws NullPointerException.
     */
    public static TextView getTextView(Context context, TEXT_VIEW type) {
        TextView view = null;
        switch (type) {
            case PLAIN_VIEW:
                view = new PlainTextView(context);
                break;
            case CUSTOM_VIEW:
                // custom view falls back to the plain one
                view = new PlainTextView(context);
                break;
            default:
                break;
        }
        return view;
    }

    public static LogoView getLogoView(Context context, LOGO_VIEW type) {
        LogoView view = null;
        switch (type) {
            case PLAIN_VIEW:
                view = new PlainLogoView(context);
                break;
            case CUSTOM_VIEW:
                // custom view falls back to the plain one
                view = new PlainLogoView(context);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * PLAIN_VIEW, ALL_SCREEN_VIEW and PLAIN_IMAGE_VIEW each map to a different button class.
     */
    public static ButtonView getButtonView(Context context, BUTTON_VIEW type) {
        ButtonView view = null;
        switch (type) {
            case PLAIN_VIEW:
                view = new PlainButtonView(context);
                break;
            case ALL_SCREEN_VIEW:
                view = new AllScreenButtonView(context);
                break;
            case PLAIN_IMAGE_VIEW:
                view = new PlainImageButtonView(context);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * The flag chooses between the two close-button views: true gives CloseButtonViewImage and
     * false gives CustomCloseButtonView, so the result is never null.
     */
    public static CloseButtonView getCloseButtonView(Context context, boolean playImageView) {
        CloseButtonView view = null;
        if (playImageView) {
            view = new CloseButtonViewImage(context);
        } else {
            view = new CustomCloseButtonView(context);
        }
        return view;
    }


}
