/*
 * Horizontal text alignment, each value tied to its lowercase name.
 */
package hk.norlelor.look_core.ui.widgets.common;

public enum TEXT_HOR_ALIGN {
    LEFT("left"), RIGHT("right"), CENTER("center");

    private final String mAlign;

    TEXT_HOR_ALIGN(String align) {
        this.mAlign = align;
    }

    public String getAlign() {
        return mAlign;
    }

    /**
     * Matching ignores case, and null or unknown input falls back to LEFT.
     */
    public static TEXT_HOR_ALIGN get(String align) {
        for (TEXT_HOR_ALIGN alignEntry : TEXT_HOR_ALIGN.values()) {
            if (alignEntry.mAlign.equalsIgnoreCase(align)) {
                return alignEntry;
            }
        }
        return LEFT;
    }
}
