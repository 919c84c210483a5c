package look.model

enum class ContentMode(val title: String) {
    /**
     * Titles match exactly and case-sensitively, so "Fits" also falls back to FITS.
     */
    FITS("fits"), STRETCH("stretch"), FILL("fill");

    companion object {
        // Unknown or missing titles fall back to FITS
        fun get(title: String?) = ContentMode.values().firstOrNull { it.title == title } ?: FITS
    }
}
