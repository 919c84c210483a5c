/*
 * Small helpers for drawing widgets. They convert a temperature given in kelvin to whole Celsius
 * or Fahrenheit text, map weather icon codes to drawables, and do basic text-baseline,
 * aspect-ratio and percentage arithmetic. They also normalise colour strings, clamp percentage
 * inputs, and clean RSS or ticker text for plain display.
 */
package hk.norlelor.look_core.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import hk.norlelor.look_core.R;
import hk.norlelor.look_core.ui.widgets.weather.WEATHER_UNITS;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;

/**
 * Various utils to use when you are building widgets
 */

public class WidgetUtils {
    /**
     * The input is in kelvin: "300" gives "+26" in Celsius (26.85 truncated) or "+80" in
     * Fahrenheit (80.33). The int cast truncates toward zero, so values between -1 and 1 print as
     * "0" without a sign. Any unit other than UNIT_FAR, null included, yields Celsius. Non-numeric
     * text throws NumberFormatException.
     */
    public static String getTemperature(String rawTemprature, WEATHER_UNITS units) {
        double value = Double.valueOf(rawTemprature);
        String result;
        if(WEATHER_UNITS.UNIT_FAR.equals(units)) {
            double far = value * 9 / 5 - 459.67;
            int intFar = (int)far;
            result = (intFar <= 0 ? "" : "+") + intFar + "\u2109";
        } else {
            double cel = value - 273.15;
            int intCel = (int)cel;
            result = (intCel <= 0 ? "" : "+") + intCel + "\u2103";
        }
        return result;
    }

    /**
     * Day and night variants of a code share one icon; null and unknown codes fall back to the sun
     * icon.
     */
    public static int getWeatherIcon(String weatherCode) {
        int res = R.drawable.ic_sun_weather;
        if(weatherCode == null)
            return res;
        switch (weatherCode) {
            case  "01d" : res = R.drawable.ic_sun_weather;
                break;
            case  "01n" : res =  R.drawable.ic_sun_weather;
                break;
            case  "02d" : res =  R.drawable.ic_cloud_sun_weather;
                break;
            case  "02n" : res =  R.drawable.ic_cloud_sun_weather;
                break;
            case  "03d" : res =  R.drawable.ic_cloud_weather;
                break;
            case  "03n" : res =  R.drawable.ic_cloud_weather;
                break;
            case  "04d" : res =  R.drawable.ic_cloud_weather;
                break;
            case  "04n" : res =  R.drawable.ic_cloud_weather;
                break;
            case  "09d" : res =  R.drawable.ic_cloud_rain_rain_weather;
                break;
            case  "09n" : res =  R.drawable.ic_cloud_rain_rain_weather;
                break;
            case  "10d" : res =  R.drawable.ic_cloud_sun_rain_weather;
                break;
            case  "10n" : res =  R.drawable.ic_cloud_sun_rain_weather;
                break;
            case  "11d" : res =  R.drawable.ic_cloud_sun_rain_flash_weather;
                break;
            case  "11n" : res =  R.drawable.ic_cloud_sun_rain_flash_weather;
                break;
            case  "13d" : res =  R.drawable.ic_cloud_snow_snow_weather;
                break;
            case  "13n" : res =  R.drawable.ic_cloud_snow_snow_weather;
                break;
            case  "50d" : res =  R.drawable.ic_cloud_fog_weather;
                break;
            case  "50n" : res =  R.drawable.ic_cloud_fog_weather;
                break;
        }
        return res;
    }

    /**
     * Centres a line of text-size height in the rect and returns its bottom, e.g. top 0, height
     * 100, size 20 gives 40 + 20 = 60.
     */
    public static int baseline(Paint p, Rect r){
        return r.top + ((r.height() - (int)p.getTextSize())/2 + (int)p.getTextSize());
    }
    /**
     * Float division, so a zero intrinsic height gives Infinity or NaN instead of throwing.
     */
    public static float getAspectRatio(Drawable drawable){
        return (float)drawable.getIntrinsicWidth()/(float)drawable.getIntrinsicHeight();
    }
    /**
     * padding is a percentage of width with integer division, e.g. 200 and 5 give 10.
     */
    public static int getPadding(int width, int padding){
        return width * padding / 100;
    }
    /**
     * Web Widget Utilities
     */
    // This method takes a color as an hex string
    // and checks for its validity for use in Android graphics API
    // It also add "#" at the beginning of HEX string if it is missing
    // 3 digit variation will be brought to 6 digit one,
    // 4 digit version is treated as 3 digit one, its last digit is dropped
    // 8 digit version is brought to 6-digit primary with # at the beginning, without alpha
    // NOTE! Alpha values are not stored.
    public static String color(String colorIn, String defaultColor) {
        String colorOut = defaultColor;

        if (colorIn != null) {
            colorOut = colorIn;

            if(colorOut.indexOf('#') == 0)
                colorOut = colorOut.substring(1, colorOut.length());

            // Examples: "abc" becomes "#aabbcc", "#abcd" becomes "#aabbcc", and "12345678" becomes
            // "#123456"; other lengths use the default.
            switch(colorOut.length()){
                case 3:
                    colorOut = "#" + colorOut.charAt(0) + colorOut.charAt(0) +
                                     colorOut.charAt(1) + colorOut.charAt(1) +
                                     colorOut.charAt(2) + colorOut.charAt(2);
                    break;
                case 4:
                    colorOut = "#" + colorOut.charAt(0) + colorOut.charAt(0) +
                            colorOut.charAt(1) + colorOut.charAt(1) +
                            colorOut.charAt(2) + colorOut.charAt(2);
                    break;
                case 6:
                    colorOut = "#" + colorOut;
                    break;
                case 8:
                    colorOut = "#" + colorOut.substring(0, 6);
                    break;
                default:
                    colorOut = defaultColor;
                    break;
            }

            try {
                // Parsing only validates the text; the parsed value is thrown away, and a rejected
                // string, including one with non-hex characters, falls back to the default.
                Color.parseColor(colorOut);
            }
            catch(Throwable tr) {
                colorOut = defaultColor;
            }
        }

        return colorOut;
    }

    /**
     * Takes a transparency percentage clamped to 0..100 and returns an opaque-scale alpha, e.g. 40
     * gives 255 - 10200/100 = 153, and 0 gives 255.
     */
    public static int alpha(int alphaIn){
        int alphaOut = alphaIn > 100 ? 100 : alphaIn;
        alphaOut = alphaOut < 0 ? 0 : alphaOut;
        alphaOut = 255 - (alphaOut * 255 / 100);
        return alphaOut;
    }

    public static String prepareRssText(String inputText) {
        // The empty whitelist strips every tag and keeps only text, and turning off pretty
        // printing keeps the original spacing. Cleaning escapes entities, so they are unescaped
        // back into characters outside attribute mode.
        String outputText = Jsoup.clean(inputText, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
        outputText = Parser.unescapeEntities(outputText, false);

        return outputText;
    }

    public static String prepareTickerText(String inputText){
        // Only line feed characters are replaced, one space each.
        return inputText.replaceAll("\n", " ");
    }

    public static boolean isNotEmpty(String text){
        // Whitespace-only text still counts as not empty.
        return text != null && !"".equals(text);
    }

    /**
     * Clamps to 0..100, so 150 gives 100 and -5 gives 0.
     */
    public static float size(float size){
        float outputSize = size > 100 ? 100 : size;
        outputSize = outputSize < 0 ? 0 : outputSize;

        return outputSize;
    }
}
