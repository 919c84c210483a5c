/*
 * Font size and line height, each scaled by pctFloat against one base.
 */
package look.ui

data class FloatFontSize(
    val size: Float = 0f,
    val lineHeight: Float = 0f
) {

    fun byBase(base: Int): FloatFontSize =
        FloatFontSize(size.pctFloat(base), lineHeight.pctFloat(base))

}
