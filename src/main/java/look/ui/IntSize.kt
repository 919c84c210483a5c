/*
 * Integer box size with a start/top offset. isSet looks only at width and height, so a zero offset
 * still counts as set.
 */
package look.ui

data class IntSize(
    val width: Int = 0,
    val height: Int = 0,
    val start: Int = 0,
    val top: Int = 0
) {

    fun isSet(): Boolean =
        width != 0 && height != 0

    companion object {
        /**
         * Gives the same result as FloatSize.toIntSize, with the base dimensions passed before the
         * size.
         */
        fun get(baseWidth: Int, baseHeight: Int, size: FloatSize): IntSize =
            IntSize(
                size.width.pct(baseWidth),
                size.height.pct(baseHeight),
                size.start.pct(baseWidth),
                size.top.pct(baseHeight)
            )
    }

}
