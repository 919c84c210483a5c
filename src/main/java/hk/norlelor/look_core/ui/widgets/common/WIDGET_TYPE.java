/*
 * Widget kinds, each tied to a type string.
 */
package hk.norlelor.look_core.ui.widgets.common;

public enum WIDGET_TYPE {
    LOGO("logo"),
    CLOCK("clocks"),
    WEATHER("weather"),
    TEXT("text"),
    TICKER("ticker"),
    BUTTON("button"),
    NONE("none");

    private final String mType;

    WIDGET_TYPE(String type) {
        this.mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * Lookup ignores case, and CLOCK matches "clocks". Null or unknown strings give NONE.
     */
    public static WIDGET_TYPE get(String type) {
        for (WIDGET_TYPE entry : WIDGET_TYPE.values()) {
            if (entry.mType.equalsIgnoreCase(type)) {
                return entry;
            }
        }
        return NONE;
    }
}
