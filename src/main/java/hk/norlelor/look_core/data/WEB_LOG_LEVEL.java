package hk.norlelor.look_core.data;

/**
 * Where the web views' console goes: nowhere, to the console, or to a file.
 */
public enum WEB_LOG_LEVEL {
    NONE("none"),
    CONSOLE("console"),
    FILE("file");

    private final String mLevel;

    WEB_LOG_LEVEL(String level) {
        mLevel = level;
    }

    public String getLevel() {
        return mLevel;
    }

    /** The level of the name, whatever its case; NONE for an unknown one. */
    public static WEB_LOG_LEVEL get(String level) {
        for (WEB_LOG_LEVEL l : values()) {
            if (l.mLevel.equalsIgnoreCase(level)) return l;
        }
        return NONE;
    }
}
