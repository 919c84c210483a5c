/*
 * Integer width and height pair, as returned by FloatViewSize.toIntByBase.
 */
package look.ui

data class IntViewSize(
    val width: Int = 0,
    val height: Int = 0
)
