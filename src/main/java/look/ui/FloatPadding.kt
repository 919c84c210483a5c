/*
 * Fractional padding sides, all four converted to IntPadding with pct against one shared base.
 */
package look.ui

data class FloatPadding(
    val start: Float = 0f,
    val top: Float = 0f,
    val end: Float = 0f,
    val bottom: Float = 0f
) {

    fun toIntByBase(base: Int): IntPadding =
        IntPadding(
            start.pct(base),
            top.pct(base),
            end.pct(base),
            bottom.pct(base)
        )

}
