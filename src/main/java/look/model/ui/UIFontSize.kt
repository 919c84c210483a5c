package look.model.ui

import kotlinx.serialization.Serializable

@Serializable
data class UIFontSize(
    val size: Float = DEFAULT_FONT_SIZE,
    val fitToSize: Boolean = DEFAULT_FIT_TO_SIZE
) {
    // Treats size as a percentage of the given side length.
    fun sizePct(side: Int): Float = size * side / 100

    companion object {
        const val DEFAULT_FIT_TO_SIZE = false
        /**
         * Percent of side length: sizePct(1000) returns 30 with this default.
         */
        const val DEFAULT_FONT_SIZE = 3f
    }
}
