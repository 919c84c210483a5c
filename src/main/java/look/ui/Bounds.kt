/*
 * Describes a box inside a root area: the fixed root width and height, a size with start/top
 * offset, and a padding that grows the box outward. The companion get builds a child from its
 * parent, and the helper methods give the box's extents and offsets with or without that padding.
 */
package look.ui

import look.model.Shadow
import kotlin.math.max
import kotlin.math.min

data class Bounds(
    val rootWidth: Int = 0,
    val rootHeight: Int = 0,
    var size: IntSize = IntSize(),
    val padding: IntPadding = IntPadding()
) {

    // Size covers the whole root area.
    constructor(rootWidth: Int, rootHeight: Int) : this(rootWidth, rootHeight, IntSize(rootWidth, rootHeight))

    companion object {
        // Root dimensions pass through unchanged, while size is converted against the parent's
        // size rather than the root. Shadow padding is computed from the smaller root side, and
        // with no shadow the padding is all zero.
        fun get(parent: Bounds, size: FloatSize, shadow: Shadow? = null): Bounds =
            Bounds(
                parent.rootWidth,
                parent.rootHeight,
                size.toIntSize(parent.size.width, parent.size.height),
                shadow?.let { ShadowHelper.toPadding(it, min(parent.rootWidth, parent.rootHeight)) } ?: IntPadding()
            )
    }

    /**
     * Returns false if either root side or the size's width or height is zero; start and top are
     * not checked.
     */
    fun isSet(): Boolean =
        rootWidth != 0 && rootHeight != 0 && size.isSet()

    fun minSide(): Int =
        min(size.width, size.height)

    fun minRootSide(): Int =
        min(rootWidth, rootHeight)

    fun maxRootSide(): Int =
        max(rootWidth, rootHeight)

    fun widthWithPadding(): Int =
        size.width + padding.start + padding.end

    fun heightWithPadding(): Int =
        size.height + padding.top + padding.bottom

    /**
     * Padding extends the box outward, so a start of 10 with padding.start 4 gives 6.
     */
    fun startWithPadding(): Int =
        size.start - padding.start

    fun topWithPadding(): Int =
        size.top - padding.top

    /**
     * Negative padding is clamped to 0.
     */
    fun startExcludePadding(): Int =
        max(0, padding.start)

    fun topExcludePadding(): Int =
        max(0, padding.top)

}
