/*
 * Fractional width and height, both converted to IntViewSize with pct against one base.
 */
package look.ui

data class FloatViewSize(
    val width: Float = 0f,
    val height: Float = 0f
) {

    fun toIntByBase(base: Int): IntViewSize =
        IntViewSize(width.pct(base), height.pct(base))

}
