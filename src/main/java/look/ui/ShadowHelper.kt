/*
 * Turns a Shadow into integer padding for a given side: offsets count as percent of side, blur as
 * side times blur divided by 1000, each truncated to Int. The three methods share that scaling and
 * differ only in how offset and blur are split between opposite edges.
 */
package look.ui

import look.model.Shadow
import kotlin.math.max

object ShadowHelper {
    @JvmStatic
    fun toPadding(shadow: Shadow, side: Int): IntPadding {
        val x = (shadow.offsetX * side / 100f).toInt()
        val y = (shadow.offsetY * side / 100f).toInt()
        val blur = (shadow.blur * side / 1000).toInt()
        // Side 200, offsetX 5, blur 50 give x 10 and blur 10, so the first value is max(0, 0) = 0
        // and the third is 20.
        return IntPadding(
            max(0, blur - x), max(0, blur - y),
            max(0, blur + x), max(0, blur + y)
        )
    }

    @JvmStatic
    fun insets(shadow: Shadow, side: Int): IntPadding {
        val x = (shadow.offsetX * side / 100f).toInt()
        val y = (shadow.offsetY * side / 100f).toInt()
        val blur = (shadow.blur * side / 1000).toInt()
        return IntPadding(
            (if (x > 0) x + blur else blur), (if (y > 0) y + blur else blur),
            (if (x > 0) blur else -x + blur), (if (y > 0) blur else -y + blur)
        )
    }

    @JvmStatic
    fun insetsView(shadow: Shadow, side: Int): IntPadding {
        val x = (shadow.offsetX * side / 100f).toInt()
        val y = (shadow.offsetY * side / 100f).toInt()
        val blur = (shadow.blur * side / 1000).toInt()

        // The edge the offset points toward gets |x| + blur and the other gets blur - |x|, clipped
        // at 0: x 4, blur 10 give left 6, right 14.
        val left = if (x > 0) {
            if (x > blur) 0 else blur - x
        } else {
            -x + blur
        }
        val top = if (y > 0) {
            if (y > blur) 0 else blur - y
        } else {
            -y + blur
        }
        val right = if (x > 0) {
            x + blur
        } else {
            if (-x > blur) 0 else x + blur
        }
        val bottom = if (y > 0) {
            y + blur
        } else {
            if (-y > blur) 0 else y + blur
        }

        return IntPadding(left, top, right, bottom)
    }
}
