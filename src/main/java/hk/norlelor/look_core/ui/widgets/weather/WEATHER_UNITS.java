/*
 * Temperature units keyed by a one-letter code. get matches the code ignoring case and falls back
 * to Celsius for a null or unknown code.
 */
package hk.norlelor.look_core.ui.widgets.weather;

public enum WEATHER_UNITS {
    UNIT_CEL("c"),
    UNIT_FAR("f");

    private final String mUnit;
    WEATHER_UNITS(String unit){
        mUnit = unit;
    }

    public String getUnit(){
        return mUnit;
    }

    public static WEATHER_UNITS get(String unit){
        if(unit != null){
            for(WEATHER_UNITS u : values()){
                if(unit.equalsIgnoreCase(u.mUnit)){
                    return u;
                }
            }
        }

        return UNIT_CEL;
    }
}
