/*
 * Replaces the view's layout params: bounds width and height become its size, start and top its
 * margins.
 */
package look.ui

import android.view.View
import android.widget.FrameLayout

fun View.setLayoutParamsWithBounds(bounds: Bounds) {
    layoutParams = FrameLayout.LayoutParams(bounds.size.width, bounds.size.height).apply {
        setMargins(bounds.size.start, bounds.size.top, 0, 0)
    }
}
