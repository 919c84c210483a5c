/*
 * Vertical text alignment, each value tied to its lowercase name.
 */
package hk.norlelor.look_core.ui.widgets.common;

public enum TEXT_VER_ALIGN {
    TOP("top"), CENTER("center"), BOTTOM("bottom");

    private final String mAlign;

    TEXT_VER_ALIGN(String align) {
        this.mAlign = align;
    }

    public String getAlign() {
        return mAlign;
    }

    /**
     * Matching ignores case, and null or unknown input falls back to CENTER.
     */
    public static TEXT_VER_ALIGN get(String align) {
        for (TEXT_VER_ALIGN alignEntry : TEXT_VER_ALIGN.values()) {
            if (alignEntry.mAlign.equalsIgnoreCase(align)) {
                return alignEntry;
            }
        }
        return CENTER;
    }
}
