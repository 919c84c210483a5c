/*
 * Integer padding sides; isSet returns true only when every side is nonzero.
 */
package look.ui

data class IntPadding(
    val start: Int = 0,
    val top: Int = 0,
    val end: Int = 0,
    val bottom: Int = 0
) {

    fun isSet(): Boolean =
        start != 0 && top != 0 && end != 0 && bottom != 0

}
