/*
 * Fractional size and offset; toIntSize converts width and start with pct against baseWidth, and
 * height and top against baseHeight.
 */
package look.ui

data class FloatSize(
    val width: Float = 0f,
    val height: Float = 0f,
    val start: Float = 0f,
    val top: Float = 0f
) {

    fun toIntSize(baseWidth: Int, baseHeight: Int): IntSize =
        IntSize(
            width.pct(baseWidth),
            height.pct(baseHeight),
            start.pct(baseWidth),
            top.pct(baseHeight)
        )

}
